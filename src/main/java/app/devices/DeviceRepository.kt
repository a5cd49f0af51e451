/*
 * Fetches servers and cameras from the API on the IO dispatcher, parses the raw JSON with Gson and
 * publishes id-keyed maps on two replayed shared flows. A full refresh replaces both maps and
 * builds the camera map from the cameras nested in each server. A single fetch copies the last
 * map, inserts the fetched entry and emits the copy. Camera map writes run under a mutex, so a
 * refresh and a single camera update cannot interleave their read and emit.
 */
package app.devices

import app.ext2.requireValue
import com.google.gson.Gson
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DeviceRepository {

    /**
     * replay = 1 lets late collectors and the lookups below see the last emitted map; before the
     * first emit there is nothing to replay.
     */
    private val mutableServers = MutableSharedFlow<Map<String, ServerSlice>?>(replay = 1)
    val servers = mutableServers.asSharedFlow()

    private val mutableCameras = MutableSharedFlow<Map<String, Camera2>?>(replay = 1)
    val cameras = mutableCameras.asSharedFlow()

    private val camerasMutex = Mutex()

    /**
     * Each access calls createZentarixNetworkSdk again; a null service makes the update methods
     * return early without emitting.
     */
    private val api5Service: Api5Service?
        get() = createZentarixNetworkSdk().api5Service

    private val gson: Gson = ZentarixNetworkSdk.getDefaultGson()

    suspend fun updateServers() = withContext(Dispatchers.IO) {
        val service = api5Service ?: return@withContext
        // only the fields are passed, the other parameters keep their defaults
        val serverListResponse = service.getRawServerList(fields = summaryFieldTypes).executeAsync()

        // Gson yields null for an empty body, so that case becomes an empty list and both flows
        // then emit empty maps.
        val servers: List<ServerSlice> = gson.fromJson<List<ServerSlice>>(
            serverListResponse, ServerListTypeToken().type
        ) ?: listOf()
        val cameras: List<Camera2> = servers.flatMap { it.cameras }
        // associateBy keeps the last entry per id: cameras a, b, a from two servers give two
        // entries, with the second a kept.
        camerasMutex.withLock { mutableCameras.emit(cameras.associateBy({ it.id }, { it })) }
        mutableServers.emit(servers.associateBy({ it.id }, { it }))
    }

    suspend fun updateAndGetServer(serverId: String): ServerSlice? = withContext(Dispatchers.IO) {
        val service = api5Service ?: return@withContext null
        val response = service.getRawServer(serverId, summaryFieldTypes).executeAsync()

        gson.fromJson(response, ServerSlice::class.java).also { server ->
            val currentServers =
                mutableServers.requireValue()?.toMutableMap() ?: mutableMapOf()
            // Replaces or adds only this server; the other entries from the previous map are kept.
            currentServers[server.id] = server
            mutableServers.emit(currentServers)
        }
    }

    suspend fun updateAndGetCamera2(cameraId: String): Camera2? = withContext(Dispatchers.IO) {
        val service = api5Service ?: return@withContext null
        val response = service.getRawCamera(cameraId, extendedFieldTypes).executeAsync()

        gson.fromJson(response, Camera2::class.java).also { camera2 ->
            camerasMutex.withLock {
                val currentCameras = mutableCameras.requireValue()?.toMutableMap() ?: mutableMapOf()
                currentCameras[camera2.id] = camera2
                mutableCameras.emit(currentCameras)
            }
        }
    }

    /**
     * Reads only the cached map, with no network call; it returns null for an unknown id.
     */
    fun getCamera(id: String) = cameras.requireValue()?.get(id)

    /** The same lookups under the names other callers use. */
    fun findCamera(id: String): Camera2? = getCamera(id)

    suspend fun updateAndGetCamera(cameraId: String): Camera2? = updateAndGetCamera2(cameraId)

    /**
     * Unlike getCamera, this fetches from the network and updates the servers flow.
     */
    suspend fun getServer(serverId: String): ServerSlice? = updateAndGetServer(serverId)

    companion object {
        private val deviceFieldTypes: Map<String, Int> = mapOf(
            "features" to 1,
            "owner" to 1,
            "id" to 1,
            "sound_enabled" to 1,
            "online" to 1,
            "rotation" to 1,
            "permissions" to 1,
            "name" to 1,
            "upside_down" to 1,
            "config" to 1,
            "server" to 1,
            "cloud_archive_mode" to 1,
            "device_model" to 1,
            "services" to 1,
            "turned_off_until" to 1,
            "connected" to 1
        )

        private val extendedFieldTypes: Map<String, Int> = deviceFieldTypes + mapOf(
            "recording_schedule" to 1,
        )

        // Used for server fetches. Cameras nested here get deviceFieldTypes, so they lack
        // recording_schedule, which only updateAndGetCamera2 requests.
        private val summaryFieldTypes: Map<String, Any> = mapOf(
            "id" to 1,
            "connected" to 1,
            "online" to 1,
            "network_type" to 1,
            "wifi" to mapOf("ssid" to 1),
            "software_version" to 1,
            "available_updates" to 1,
            "device_type" to 1,
            "cameras" to deviceFieldTypes
        )
    }
}
