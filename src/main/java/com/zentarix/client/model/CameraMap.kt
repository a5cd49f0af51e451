package com.zentarix.client.model

import app.camera.CameraId
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.NetworkCall
import org.koin.core.component.KoinComponent
import java.security.InvalidKeyException

/**
 * Коллекция камер. К каждой камере прикреплён сервер, который её обслуживает.
 *
 * Ключ в этой коллекции составлен из идентификатора сервера и идентификатора камеры.
 */
class CameraMap private constructor(
    list: List<Server>?,
    delegate: Map<String, Pair<Server, Camera>>
) : Map<String, Pair<Server, Camera>> by delegate, KoinComponent {

    /** Список серверов со всеми их камерами. Если не передан, собирается из серверов записей. */
    val list: List<Server> = list ?: entries.groupBy { it.value.first }.keys.toList()

    /**
     * Each camera gets its own copy of its server holding just that camera. The call goes to the
     * List<Server> constructor, which builds the keys.
     */
    constructor(m: Map<Camera, Server>) : this(
        list = m.map { (cam, server) -> server.copy(cameras = listOf(cam)) }
    )

    constructor(list: List<Server>) : this(
        list = list,
        delegate = groupByCameraId(list)
    )

    companion object {
        fun groupByCameraId(servers: List<Server>): Map<String, Pair<Server, Camera>> {
            val groups = servers
                .flatMap { s ->
                    s.cameras.map { c ->
                        CameraId.format(s.id, c.id) to (s to c)
                    }
                }
            // Keys combine server id and camera id. If two cameras produce the same key, the later
            // one replaces the earlier.
            return groups.toMap()
        }

        // One shared empty instance: no servers, no entries.
        @JvmField
        val EMPTY = CameraMap(emptyList())
    }

    fun asMap(): Map<String, Pair<Server, Camera>> = this

    fun filterCameras(cameraIds: List<String>): CameraMap {
        // Matching is against the full composite keys, not bare camera ids.
        return filterEntries { (key, _) -> key in cameraIds }
    }

    fun filterEntries(predicate: (Map.Entry<String, Pair<Server, Camera>>) -> Boolean): CameraMap {
        val filteredEntries = filter(predicate)
        // Entries are regrouped by server. A server with no surviving cameras is dropped, and each
        // kept server copy lists only its surviving cameras.
        return CameraMap(
            filteredEntries.entries
                .groupBy { it.value.first }
                .map { (s, e) -> s.copy(cameras = e.map { it.value.second }) }
        )
    }

    fun findEntry(predicate: (Map.Entry<String, Pair<Server, Camera>>) -> Boolean): Map.Entry<String, Pair<Server, Camera>>? {
        return entries.find(predicate)
    }

    fun findServer(id: String): Server? {
        return list.find { it.id == id }
    }

    fun findServerByCamera(camera: Camera): Server? {
        // The first entry whose camera equals the argument wins.
        val e = entries.find { it.value.second == camera }
        return e?.value?.first
    }

    /**
     * Возвращает сетевой вызов для удаления камеры в зависимости от параметров облачного сервера.
     * Если у сервера нет камер, удаляется сервер, иначе удаляется камера.
     *
     * @param cameraId
     * @return null, если камеры с таким идентификатором нет или сервис API недоступен.
     */
    fun getDeleteCameraCall(cameraId: String): NetworkCall<Void>? =
        get(cameraId)?.let { (server, _) ->
            when {
                server == null -> null
                // A server listed with no cameras is deleted as a whole; otherwise only the camera
                // is deleted by its composite id.
                server.cameras.isEmpty() -> createZentarixNetworkSdk().api5Service?.deleteServer(server.id)
                else -> createZentarixNetworkSdk().api5Service?.deleteCamera(cameraId)
            }
        }

    fun getFullName(cameraId: String): String? = get(cameraId)?.getName()

    /**
     * A camera counts as fake when no entry holds an equal camera.
     */
    fun isFakeCamera(camera: Camera) = findServerByCamera(camera) == null

    /**
     * Возвращает копию коллекции с изменённой камерой или null, если камеры с таким идентификатором нет.
     */
    @Throws(InvalidKeyException::class)
    fun updatedCamera(cameraId: String, updater: Camera.() -> Camera): CameraMap? =
        updatedEntry(cameraId) { copy(second = second.updater()) }

    /**
     * @param cameraId Идентификатор редактируемой камеры.
     * @param updater Апдейтер должен поменять именно ту же камеру.
     *      Если изменить идентификатор, будет выброшено [InvalidKeyException].
     */
    @Throws(InvalidKeyException::class)
    fun updatedEntry(
        cameraId: String,
        updater: Pair<Server, Camera>.() -> Pair<Server, Camera>
    ): CameraMap? =
        get(cameraId)?.updater()?.also { (newServer, newCamera) ->
            val newId = CameraId.format(newServer.id, newCamera.id)
            // The key must still match the pair, or the entry would sit under a stale key. The
            // server list is then rebuilt with the changed server and camera.
            if (newId != cameraId)
                throw InvalidKeyException("CameraID after modification MUST be the same.")
        }?.let { (newServer, newCamera) ->
            CameraMap(list.map { s ->
                if (s.id != newServer.id) s
                else newServer.copy(cameras = s.cameras.map { c -> if (c.id == newCamera.id) newCamera else c })
            })
        }

    /**
     * A camera without a tariff adds zero.
     */
    val tariffsCost: Int get() = values.sumBy { (_, c) -> c.tariff?.cost ?: 0 }

    val entryList: List<Map.Entry<String, Pair<Server, Camera>>>
        get() = entries.toList()
}
