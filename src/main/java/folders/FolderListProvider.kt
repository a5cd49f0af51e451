/*
 * Holds the folder list fetched from the network SDK and publishes it as a FolderListState flow.
 * startUpdate runs at most one full list request, tracked in pendingCall, and hands the call the
 * observable's innerListener. statusListener, subscribed to that observable, stores the result,
 * sets HasValue or Empty, and clears pendingCall when the call completes. requestSingle merges one
 * fetched folder into the held list, and updateAsync lets a coroutine wait for a full update. The
 * list and state writes in statusListener and singleFolderHandler are made while holding the
 * pendingCall lock.
 */
package folders

import com.zentarix.client.di.createZentarixNetworkSdk as networkSdk
import com.zentarix.client.utility.kt.NetworkCallStateProducer
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.FolderList
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusObservable
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import com.zentarix.sdk.network.networkcall.postValue
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FolderListProvider : KoinComponent {

    /**
     * Leaves Loading only when a full list request succeeds or fails.
     */
    private val mutableState = MutableStateFlow<FolderListState>(FolderListState.Loading)

    /**
     * Null until the first successful list request, and null again after clearFolders; a success
     * with null data stores an empty list.
     */
    var folders: List<Folder>? = null
        private set

    val state = mutableState.asStateFlow()

    private val loggerLazy: Lazy<Logger> = inject()
    private val logger: Logger
        get() = loggerLazy.value


    /**
     * Non-null only while a full list request is in flight.
     */
    private val pendingCall = AtomicReference<NetworkCall<List<Folder>>>()
    private val statusListener = object : CallStatusListener<List<Folder>> {
        override fun onChanged(
            call: NetworkCall<List<Folder>>?,
            status: CallStatusListener.CallStatus,
            data: List<Folder>?,
            error: NetworkError?
        ) {
            synchronized(pendingCall) {
                when {
                    status == CallStatusListener.CallStatus.SUCCEEDED -> {
                        folders = data.orEmpty()
                        mutableState.value = FolderListState.HasValue(data.orEmpty())
                        logger.info("update, folder list changed: ${data?.size ?: -1}")
                    }
                    status == CallStatusListener.CallStatus.FAILED -> {
                        // A failure shows Empty only when nothing is held, so a list from an
                        // earlier success, say 3 folders, stays visible as HasValue.
                        if (folders.orEmpty().isEmpty()) {
                            mutableState.value = FolderListState.Empty
                        }
                    }
                }
                // Cleared on any completed status, not only on success or failure, so the next
                // startUpdate can send a new request.
                if (status.isCompleted) {
                    pendingCall.set(null)
                }
            }
        }
    }

    private val observable: CallStatusObservable<List<Folder>> = CallStatusObservable<List<Folder>>(logger)

    /**
     * Runs after statusListener and observable exist, because property initializers and init
     * blocks execute in declaration order.
     */
    init {
        observable.subscribe(statusListener)
    }

    /** Tells each folder list request's status, as startUpdate runs it. */
    fun getFolderListObservable(): CallStatusObservable<List<Folder>> = observable

    private val singleFolderHandler = { state: NetworkCallState<Folder> ->
        if (state is NetworkCallState.Succeeded) {
            val folder = state.value
            logger.info("single folder update done: ${folder.id}")
            val currentFolders = folders
            // With no list held, because it was never loaded or clearFolders ran, the fetched
            // folder is dropped.
            if (currentFolders != null) {
                val sourceFolder = FolderList(currentFolders).findFolder(folder.id)
                // Compares by equality, so an unchanged folder causes no new state. Example:
                // holding [A, B], a changed B gives [A, B'] and a fetched C gives [A, B, C].
                if (folder != sourceFolder) {
                    // Replaces an existing entry with the same id, or appends the folder when it is missing.
                    val newFolders = if (sourceFolder == null) {
                        currentFolders + folder
                    } else {
                        currentFolders.map { if (it.id == folder.id) folder else it }
                    }
                    logger.info("update: content of folder '${folder.id}' changed")
                    // Stores the merged list like a network result, without touching pendingCall.
                    synchronized(pendingCall) {
                        folders = newFolders
                        mutableState.value = FolderListState.HasValue(newFolders)
                    }
                }
            }
        }
    }

    /** Fetches one folder; a changed or new folder is merged into the list as a folder list result. */
    fun requestSingle(folderId: String) {
        // Does nothing when the SDK has no api5Service; singleFolderHandler acts only on Succeeded
        // states.
        networkSdk().api5Service?.getFolder(folderId)?.enqueue(singleFolderHandler.adopt())
    }

    /**
     * Only drops the cached list and leaves the state flow at its last value. After this,
     * single-folder results are ignored, and a failed list request sets Empty.
     */
    fun clearFolders() {
        folders = null
    }

    /**
     * Calls made while a request is pending are ignored with a log line; with no api5Service
     * nothing is sent and the state is left as it is.
     */
    fun startUpdate() {
        synchronized(pendingCall) {
            if (pendingCall.get() != null) {
                logger.info("ignore update, request already started")
                return
            }
            val sdk = networkSdk()
            val service = sdk.api5Service
            if (service == null) {
                logger.info("ignore update, no service")
                return
            }
            val call = service.getFolders()
            // Recorded before enqueue, so a completion that is reported straight away clears it
            // afterwards instead of being overwritten.
            pendingCall.set(call)
            call.enqueue(observable.innerListener)
            logger.info("start update of all folders")
        }
    }

    suspend fun updateAsync() = coroutineScope {
        // Listens before the request starts (an answer can come before startUpdate returns); if a
        // request was already running, this waits for that request's result.
        val result = async(start = CoroutineStart.UNDISPATCHED) { NetworkCallStateProducer.awaitState(observable) }
        startUpdate()
        when (val state = result.await()) {
            is NetworkCallState.Failed -> {
                // Any other final state returns normally; a failure that carries no NetworkError
                // is wrapped in an ExceptionError.
                throw state.networkError ?: ExceptionError(IllegalStateException("something happened"))
            }
            else -> {}
        }
    }
}
