/*
 * Keeps the groups screen's user, camera server list and folder list fresh, driven by a lifecycle
 * owner. The constructor registers this object as an observer. ON_START sets the started flag and
 * runs an update at once, ON_STOP clears the flag, and ON_DESTROY quits the background thread.
 * Each update runs in a coroutine on the IO dispatcher and posts folder results to folderListener
 * on the main thread. A Handler on a dedicated thread replays updates every 30 seconds while
 * started and also answers fetch requests for ungrouped cameras.
 */
package com.zentarix.client.ui.groups.model

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.api.UserRepository
import folders.FolderListProvider
import logging.Logger
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.NetworkCallStateProducer
import com.zentarix.client.utility.kt.launchInScope
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GroupsUpdater(
    lifecycleOwner: LifecycleOwner,
    private val userPropertiesHelper: UserRepository,
    private val camerasProvider: CamerasProvider,
    private val folderListProvider: FolderListProvider,
    private val folderListener: CallStatusListener<List<Folder>>,
    private val groupsInfo: GroupsInfoStatusResolver,
    private val ungroupedCamerasListener: CallStatusListener<CameraMap>
) : LifecycleObserver, KoinComponent {

    /**
     * Written by lifecycle callbacks and read at the end of an update on an IO thread, so the flag
     * is volatile to make the latest write visible there.
     */
    @Volatile
    private var started: Boolean = false
    private val logger: Logger by inject()
    /**
     * The thread is started here so its looper exists when the handler below is built from it.
     */
    private val updateThread: HandlerThread =
        HandlerThread(GroupsUpdater::class.java.simpleName).also { it.start() }
    private val handler = GroupsUpdateHandler(updateThread.looper)

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Quitting the looper drops any queued MSG_UPDATE or MSG_FETCH, so no scheduled update runs
     * after destruction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun dispose(): Boolean = updateThread.quit()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startUpdate() {
        started = true
        logger.debug("update() - on Active")
        launchUpdate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopUpdate() {
        // Neither an update already running nor a queued MSG_UPDATE is cancelled; such a run still
        // completes, but it then schedules no follow-up.
        started = false
    }

    /**
     * The ids travel as the message object and are filtered on the update thread, so
     * ungroupedCamerasListener is posted from that thread, not the main thread.
     */
    fun requestFetch(ungroupedCameras: List<String>) {
        handler.obtainMessage(Constants.MSG_FETCH, ungroupedCameras).run {
            handler.sendMessage(this)
        }
    }

    // Refreshes the user, cameras and folder list, then plans the next run while started.
    fun launchUpdate() {
        GlobalScope.launchInScope(Dispatchers.IO) {
            // Drops a queued delayed update, so a run started from ON_START does not leave a
            // second timer behind it.
            handler.removeMessages(Constants.MSG_UPDATE)
            withContext(Dispatchers.Main) {
                folderListener.postPrepared(null)
            }

            val user = NetworkCallStateProducer<User>().awaitCallback { listener ->
                createZentarixNetworkSdk().api4Service.getUser().enqueue(listener)
            }
            // A failed user call ends the run without planning another, so polling stops until the
            // next ON_START.
            if (user !is NetworkCallState.Succeeded) {
                logger.debug("user receive failed")
                withContext(Dispatchers.Main) {
                    folderListener.postError(null, user.networkError)
                }
                return@launchInScope
            }
            logger.debug("user received: ${user.value.accountType}")
            userPropertiesHelper.updateUser(user.value)
            // This early return also plans no further update.
            if (!groupsInfo.allowedForUser(user.value)) {
                logger.error("unexpected state, groups shouldn't be opened")
                return@launchInScope
            }

            logger.debug("start update cameras list")
            // Servers load at the same time as the folder list, and the run waits for both before
            // it plans the next update.
            val camerasOk = GlobalScope.async {
                NetworkCallStateProducer<List<Server>>().awaitCallback(camerasProvider::loadServers) is NetworkCallState.Succeeded
            }
            logger.debug("start update folder list")
            val provider = folderListProvider
            // The state observation is created before startUpdate() is called on the provider.
            val foldersState = GlobalScope.async {
                NetworkCallStateProducer.awaitState(provider.getFolderListObservable())
            }
            logger.debug("FolderListProvider - spam - update called 1")
            provider.startUpdate()

            camerasOk.await()
            val state = foldersState.await()
            logger.debug("folder list state: ${state?.orNull?.size}")
            // A null state posts nothing to folderListener, but the next update is still planned.
            state?.let { folderState ->
                withContext(Dispatchers.Main) {
                    logger.debug("folder list state: ${folderState.status}")
                    withContext(Dispatchers.Main) {
                        // A state that is neither Succeeded nor Failed is not forwarded.
                        if (folderState is NetworkCallState.Succeeded) {
                            folderListener.postValue(folderState.call, folderState.value)
                        } else if (folderState is NetworkCallState.Failed) {
                            folderListener.postError(folderState.call, folderState.error)
                        }
                    }
                }
            }

            // With started true, MSG_UPDATE fires after 30000 ms and calls launchUpdate again, so
            // runs repeat about every 30 s plus the time each run takes.
            if (started) {
                logger.debug("update planned")
                sendDelayed(Constants.UPDATE_INTERVAL_MS)
            } else {
                logger.debug("update not planned")
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class GroupsUpdateHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                Constants.MSG_UPDATE -> {
                    logger.debug("update() - after delay")
                    launchUpdate()
                }
                // Entries that are not Strings are dropped before the camera map is filtered.
                Constants.MSG_FETCH -> {
                    logger.debug("fetch()")
                    (msg?.obj as List<*>).filterIsInstance(String::class.java).run {
                        ungroupedCamerasListener.postValue(
                            null,
                            camerasProvider.cameraMap.filterCameras(this)
                        )
                    }
                }
            }
        }
    }

    private fun sendDelayed(delay: Long) {
        handler.sendEmptyMessageDelayed(Constants.MSG_UPDATE, delay)
    }

    /**
     * The two message codes share one handler, and handleMessage tells them apart by msg.what.
     */
    private object Constants {
        const val UPDATE_INTERVAL_MS = 30000L
        const val MSG_UPDATE = 0
        const val MSG_FETCH = 1
    }
}
