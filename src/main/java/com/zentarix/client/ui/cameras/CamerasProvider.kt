/*
 * Keeps two views of the user's cameras in step: a server-based map in cameraMap, and Camera
 * values built from DeviceRepository data. The Camera values are published one by one through
 * cached NetworkCallController objects and together through the cameras shared flow. updateServers
 * runs both loads in parallel on the IO dispatcher. It applies local name overrides from
 * cameraNames, sorts the servers, stores the result and reports to callbacks on the main thread.
 * CameraEditor applies one edit to a camera in both views. Writes to cameraMap from the editor and
 * from updateServers are guarded by locking on the provider instance.
 */
package com.zentarix.client.ui.cameras

import androidx.lifecycle.asFlow
import com.zentarix.client.common.ContinuationCallListener
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.StickyProgressDialog
import com.zentarix.client.utility.ServerListCache
import com.zentarix.client.utility.kt.CoroutineValueNetworkLiveData
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.client.utility.kt.awaitState
import com.zentarix.client.utility.kt.isOwnedByCurrentUser
import com.zentarix.client.utility.kt.launchInScope
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.v4.camera.Camera as Api4Camera
import com.zentarix.sdk.network.data.v4.camera.EventClipsStatus
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraServices
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import com.zentarix.sdk.network.service.v4.Api4Service
import extensions.requireValue
import app.camera.CameraId
import app.devices.Camera2
import app.devices.DeviceRepository
import app.devices.ServerSlice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * While api4Initialized is false the server map has not been loaded, and CameraEditor skips all
 * edits to it.
 */
class CamerasProvider private constructor(
    initialValue: List<Server>,
    private var api4Initialized: Boolean,
    private val serverRosterHolder: ServerListCache,
    ) : KoinComponent {
    /**
     * The repository holds the Camera2 and ServerSlice data that toCamera, the per-camera loaders
     * and the server lookups read from.
     */
    private val cameraRepository = DeviceRepository()

    /**
     * The map is replaced as a whole, never changed in place, so a reader holding the old
     * reference keeps a consistent snapshot.
     */
    var cameraMap = CameraMap(initialValue)
        private set

    /**
     * With replay = 1, a collector that starts late still receives the last camera map; clear
     * drops that replayed value.
     */
    private val camerasFlowMutable = MutableSharedFlow<Map<String, Camera>>(replay = 1)

    val cameras: SharedFlow<Map<String, Camera>> = camerasFlowMutable.asSharedFlow()

    /**
     * Holds one controller per camera id. Kotlin's getOrPut on a ConcurrentMap stores only one
     * value per key, even if two threads run the factory at once.
     */
    private val cameraLiveDataMap = ConcurrentHashMap<String, NetworkCallController<Camera>>()

    /**
     * Local name overrides keyed by camera id. Both conversions prefer these over server names;
     * the map is swapped immutably on each change.
     */
    private var cameraNames: Map<String, String> = emptyMap()

    /**
     * With no initial servers, the server map counts as not loaded until updateServers succeeds.
     */
    constructor(serverRosterHolderImpl: ServerListCache) : this(
        Collections.emptyList(),
        false,
        serverRosterHolderImpl
    )

    /**
     * Given initial servers, the map counts as loaded, so editor changes apply at once.
     */
    constructor(initialValue: List<Server>, serverRosterHolderImpl: ServerListCache) : this(
        initialValue,
        true,
        serverRosterHolderImpl
    )

    private fun getCameraName(cameraId: String): String? {
        return cameraNames[cameraId]
    }

    /**
     * The override wins, for example an entry "Porch" for this id replaces camera.name; without an
     * entry the repository name is kept.
     */
    private fun toCamera(camera: Camera2): Camera {
        val cameraName = getCameraName(camera.id) ?: camera.name
        // Only Camera2 fields and the name are carried over. Every other field keeps its default
        // (empty, -1 or null).
        return Camera(
            id = camera.id,
            name = cameraName,
            number = camera.number,
            isOnline = camera.isOnline,
            isConnected = camera.isConnected,
            owner = camera.owner,
            permissions = camera.permissions,
            isPaid = camera.isPaid,
            isUpsideDown = camera.isUpsideDown,
            isSoundEnabled = camera.isSoundEnabled,
            cloudArchiveMode = camera.cloudArchiveMode,
            recordingSchedule = camera.recordingSchedule,
            rotation = camera.rotationAngle,
            config = camera.config,
            deviceModel = camera.deviceModel,
            vendor = camera.vendor,
            services = camera.services,
            features = camera.features,
            turnedOffUntil = camera.turnedOffUntil,
        )

    }

    /**
     * Posting also creates a controller for any id not seen before, so later lookups find the
     * value.
     */
    private fun publishAllCameras(cameras: List<Camera>) {
        for (camera: Camera in cameras) {
            postCamera(camera)
        }
    }

    /**
     * The loader lambda reloads the Camera2 from the repository each time the call runs or
     * restarts. requireNotNull makes a missing camera fail the call with IllegalArgumentException.
     */
    fun getCameraAsLiveData(cameraId: String): NetworkCallController<Camera> {
        return cameraLiveDataMap.getOrPut(cameraId) {
            CoroutineValueNetworkLiveData<Camera> {
                toCamera(requireNotNull(cameraRepository.updateAndGetCamera2(cameraId)))
            }
        }
    }

    fun getCachedCamera(id: String): Camera2? {
        return cameraRepository.getCamera(id)
    }

    /**
     * Null until the controller has loaded or received a value; calling this creates the
     * controller if it is missing.
     */
    fun getCameraValue(id: String): Camera? = getCameraAsLiveData(id).liveData.value

    /**
     * Posting the converted camera keeps this camera's observers in step with the returned value.
     */
    suspend fun updateAndGetCamera(id: String): Camera {
        val camera = requireNotNull(cameraRepository.updateAndGetCamera2(id))
        val modelCamera = toCamera(camera)
        postCamera(modelCamera)
        return modelCamera
    }

    /**
     * Uses the network only when the controller holds no value yet.
     */
    suspend fun getCamera(id: String): Camera {
        return getCameraValue(id) ?: updateAndGetCamera(id)
    }

    fun getCachedCameras(): Map<String, Camera2> {
        // Falls back to an empty map when the repository holds no cameras value.
        return cameraRepository.cameras.requireValue() ?: emptyMap()
    }

    /**
     * Returns an editor for the camera with [cameraId].
     * */
    fun forCamera(cameraId: String): CameraEditor = CameraEditor(cameraId)


    /**
     * Applies changes to a single camera in both the API 4 camera map and the API 5 camera data.
     */
    inner class CameraEditor constructor(private val cameraId: String) {

        // Locks on the provider, the same lock updateServers uses to store a new map. If
        // updatedCamera returns null, the current map is left as it is.
        private fun updateApi4Camera(update: (Api4Camera) -> Api4Camera) {
            synchronized(this@CamerasProvider)  {
                if (!api4Initialized) return@synchronized

                val updatedMap = cameraMap.updatedCamera(cameraId, update)
                if (updatedMap != null) {
                    cameraMap = updatedMap
                }
            }
        }

        // Only a camera whose controller already holds a value is edited; otherwise nothing is
        // published.
        private fun updateApi5Camera(update: (Camera) -> Camera) {
            // update camera if camera is in current source of truth
            getCameraValue(cameraId)?.let { camera ->
                publishCamera(update(camera))
            }
        }

        // Only the current values change, not cameraNames, so a later reload takes the name from
        // cameraNames or the server again.
        fun setName(name: String) {
            updateApi4Camera { camera ->
                camera.copy(name = name)
            }
            updateApi5Camera { camera ->
                camera.copy(name = name)
            }
        }

        // Only the server-map view changes here; a camera whose services are null is returned
        // unchanged.
        fun setEventClipsStatus(isActive: Boolean) {
            updateApi4Camera { camera ->
                camera.services?.let { services ->
                    camera.copy(
                        services = services.copy(
                            eventClipsStatus = EventClipsStatus(isActive),
                        ),
                    )
                } ?: camera
            }
        }

    }

    /**
     * Only later conversions see this; values already published keep their names.
     */
    fun clearCameraName(cameraId: String) {
        cameraNames = cameraNames.minus(cameraId)
    }

    fun renameCamera(cameraId: String, newName: String) {
        cameraNames = cameraNames.plus(cameraId to newName)
    }

    /**
     * Calls createZentarixNetworkSdk on every access instead of keeping one service.
     */
    private val api4Service: Api4Service
        get() = createZentarixNetworkSdk().api4Service

    /**
     * The returned Job finishes after every callback has been told the outcome. supervisorScope
     * keeps a failure in one load from cancelling the other.
     */
    private fun updateServers(callbackList: List<CallStatusListener<List<Server>>>): Job {
        return GlobalScope.launchInScope(Dispatchers.IO) {
            // Delivers a result to every callback on the main thread.
            suspend fun postResult(action: CallStatusListener<List<Server>>.() -> Unit) {
                withContext(Dispatchers.Main) {
                    for (listener in callbackList) {
                        listener.action()
                    }
                }
            }

            supervisorScope {
                // Callbacks hear about the start before either load begins.
                postResult { postPrepared() }

                val api4CamerasJob = async {
                    val state = api4Service.getCameras().awaitState()
                    if (state !is NetworkCallState.Succeeded) return@async state

                    val servers = state.value.map { server ->
                        val serverCameras = server.cameras.map { camera ->
                            val cameraId = CameraId.format(server.id, camera.id)
                            // CameraId.format builds the key that cameraNames uses from the server
                            // id and the camera id.
                            if (!server.isEmbedded) {
                                camera.copy(name = getCameraName(cameraId) ?: camera.name)
                            } else {
                                // An embedded server's state is copied onto its camera
                                camera.copy(
                                    name = getCameraName(cameraId) ?: camera.name,
                                    isConnected = server.isConnected,
                                    alertsMode = server.alertsMode,
                                    onlineMode = server.onlineMode,
                                    isAlertsMuted = server.isAlertsMuted,
                                    isImitatingOffline = server.isImitatingOffline,
                                    isAlertsTemporaryMuted = server.isAlertsTemporaryMuted,
                                    alertsTemporaryMutedUntil = server.alertsTemporaryMutedUntil,
                                    isTemporaryOffline = server.isTemporaryOffline,
                                    temporaryOfflineUntil = server.temporaryOfflineUntil,
                                )
                            }
                        }
                        server.copy(cameras = serverCameras)
                    }

                    // If every server has at most one camera and there is at least one camera,
                    // SERVER_ORDER is used. For example [A with c1, B empty] puts A first.
                    // Otherwise servers and their cameras are sorted by natural order.
                    val sortedServers = if (hasOneCameraPerServer(servers)) {
                        servers.sortedWith(SERVER_ORDER)
                    } else {
                        servers.sorted().map { server ->
                            server.copy(cameras = server.cameras.sorted())
                        }
                    }

                    // The map is stored before the flag is set, so an edit that sees the flag set
                    // finds the loaded map.
                    synchronized(this@CamerasProvider) { cameraMap = CameraMap(sortedServers) }
                    serverRosterHolder.process(sortedServers)
                    api4Initialized = true
                    NetworkCallState.Succeeded(state.call, sortedServers)
                }

                val api5CamerasJob = async {
                    // The refresh completes before the servers flow is read. Its first value
                    // counts as an empty list when null, and every camera is posted singly before
                    // the whole map, keyed by id, is emitted.
                    cameraRepository.updateServers()
                    val api5Cameras = cameraRepository.servers.first().orEmpty().flatMap { entry ->
                        entry.value.cameras.map { camera -> toCamera(camera) }
                    }
                    publishAllCameras(api5Cameras)
                    camerasFlowMutable.emit(api5Cameras.associateBy { it.id })
                }

                // A failure in the repository load takes priority: it is reported as
                // ExceptionError, and the server-map result is not posted.
                val api4Result: NetworkCallState<List<Server>>? = api4CamerasJob.await()
                try {
                    api5CamerasJob.await()
                } catch (e: Exception) {
                    postResult { postError(null, ExceptionError(e)) }
                    return@supervisorScope
                }

                // Only Failed and Succeeded produce a final callback; any other state ends after
                // the prepared notice.
                if (api4Result is NetworkCallState.Failed) {
                    postResult { postError(null, api4Result.error) }
                } else if (api4Result is NetworkCallState.Succeeded) {
                    postResult { postValue(null, api4Result.value) }
                }
            }
        }
    }

    /**
     * join waits for the refresh to finish, whether it succeeded or failed, before opener runs on
     * the main thread.
     */
    fun addCamera(camera: Camera, opener: Runnable): Job {
        return GlobalScope.launchInScope(Dispatchers.IO) {
            updateServers(emptyList())
                .join()
            withContext(Dispatchers.Main) {
                opener.run()
            }
        }
    }

    /**
     * Per-camera controllers, cameraNames and api4Initialized are not reset here.
     */
    fun clear() {
        cameraMap = CameraMap(arrayListOf())
        camerasFlowMutable.resetReplayCache()
    }

    fun containsCamera(id: String): Boolean {
        return cameraMap.containsKey(id)
    }

    /**
     * Each map entry is a pair; the second element is the server-map camera.
     */
    fun getApi4Camera(cameraId: String): Api4Camera? {
        return cameraMap[cameraId]?.second
    }

    val cameraMapValue: CameraMap get() = cameraMap

    fun refreshServers() {
        updateServers(emptyList())
    }

    /**
     * Restarting the call reruns the loader lambda from getCameraAsLiveData.
     */
    fun refreshCamera(cameraId: String) {
        getCameraAsLiveData(cameraId).restartCall()
    }

    /**
     * The call argument is null because the value does not come from a network call.
     */
    private fun postCamera(camera: Camera) {
        val callControllerLiveData = getCameraAsLiveData(camera.id).getListener()
        callControllerLiveData.postValue(null, camera)
    }

    fun publishCamera(withValue: Camera) {
        postCamera(withValue)
    }

    /**
     * Reads the last emitted camera map and returns false when none has been emitted. It is true
     * only for a camera that has the named service and is owned by the current user.
     */
    fun hasActiveService(name: String): Boolean {
        return cameras.requireValue()?.values?.any { camera ->
            CameraServices.hasActiveService(camera, name) && camera.isOwnedByCurrentUser()
        } ?: false
    }

    fun loadServers(callback: CallStatusListener<List<Server>>) {
        updateServers(listOf(callback))
    }

    fun loadServersFor(
        uiCallBuilder: StickyProgressDialog.CallEnqueueBuilder<List<Server>>,
        listener: CallStatusListener<List<Server>>?
    ) {
        updateServers(listOfNotNull(listener, uiCallBuilder.createListener()))
    }

    /**
     * Refreshes the repository only; neither the cameras flow nor cameraMap changes.
     */
    suspend fun refreshCameras() {
        cameraRepository.updateServers()
    }

    /**
     * Loads the servers and waits for the result.
     */
    internal suspend fun awaitServers() {
        // ContinuationCallListener resumes the coroutine with the loaded servers, and the result
        // is dropped.
        suspendCancellableCoroutine<List<Server>> { continuation ->
            loadServers(ContinuationCallListener(continuation))
        }
    }

    fun getServerInfo(serverId: String): ServerSlice? {
        return cameraRepository.servers.requireValue()?.get(serverId)
    }

    fun getServersFlow(): SharedFlow<Map<String, ServerSlice>?> {
        return cameraRepository.servers
    }

    /**
     * Refreshes this server from the repository before returning it.
     */
    suspend fun getServer(serverId: String): ServerSlice? {
        return cameraRepository.updateAndGetServer(serverId)
    }

    /**
     * Creates the controller if needed and follows its live data, starting from its current value.
     */
    fun getCameraFlow(cameraId: String): Flow<Camera?> {
        return getCameraAsLiveData(cameraId).liveData.asFlow()
    }

    companion object {
        /**
         * Servers that have cameras come before servers without cameras; otherwise servers are
         * ordered by their first camera.
         * */
        private val SERVER_ORDER = Comparator<Server> { o1, o2 ->
            compareValues(!o2.cameras.isEmpty(), !o1.cameras.isEmpty()).let { result ->
                when (result) {
                    // Equal results mean both servers have cameras or both have none. Two empty
                    // lists compare null with null and give 0; otherwise the first cameras decide
                    // by their natural order.
                    0 ->
                        compareValues(
                            o1.cameras.firstOrNull(),
                            o2.cameras.firstOrNull(),
                        )

                    else -> result
                }
            }
        }

        /**
         * Checks whether every server in [roster] has at most one camera.
         *
         * @param roster The list of [Server] objects to check.
         * @return `true` if no server has more than one camera and the roster has at least one
         * camera, `false` otherwise.
         */
        fun hasOneCameraPerServer(roster: List<Server>): Boolean {
            // Returns false at once when a server has more than one camera. Otherwise the camera
            // counts are summed. For example, sizes [1,0,1] sum to 2 and give true, [0,0] gives
            // false, and an empty roster gives false.
            return roster.fold(0) { acc, server ->
                if (server.cameras.size > 1) return false
                acc + server.cameras.size
            } > 0
        }
    }
}
