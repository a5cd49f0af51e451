/*
 * Saves the camera server list as one JSON string under "roster" in the "appData" preferences. The
 * SDK's Gson is used with a TypeToken so the generic list type survives reading. A missing, empty
 * or malformed roster reads as an empty list instead of throwing. Reads and writes both log server
 * count, camera count and JSON length through a Koin-injected Logger. clear() removes only the
 * roster key.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger
import java.lang.reflect.Type

class CamerasRosterCache(
    context: Context
) : CacheBase(context, "appData"), KoinComponent {

    companion object {
        private const val PREF_ROSTER = "roster"
    }

    private val log: Logger by inject()

    override fun clear() {
        preferences.edit().run {
            remove(PREF_ROSTER)
            commit()
        }
    }

    fun get(): List<Server> {
        // The empty-string default makes Gson return null for a missing roster, and the elvis
        // below turns that into an empty list.
        val cachedRoster = preferences.getString(PREF_ROSTER, "")!!
        val servers: List<Server>
        servers = try {
            ZentarixNetworkSdk.getDefaultGson().fromJson<List<Server>>(
                cachedRoster, serverListType()
            ) ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        // Total cameras across all servers, used only for the log line. For example, servers with
        // 3 and 2 cameras give 5.
        var camCount = 0
        for (server in servers) {
            camCount += server.cameras.size
        }
        log.debug("NSEE hunt - cache read: ${servers.size} servers, $camCount cameras <- ${cachedRoster.length} bytes")
        return servers
    }

    fun update(list: List<Server>) {
        preferences.edit().run {
            val roster = ZentarixNetworkSdk.toJson(list)
            var camCount = 0
            for (server in list) {
                camCount += server.cameras.size
            }
            log.debug("NSEE hunt - cache write ${list.size} servers, $camCount cameras -> ${roster.length} bytes")
            putString(PREF_ROSTER, roster)
            commit()
        }
    }

    /**
     * Returns [Type] which corresponds to the list of [Server].
     */
    private fun serverListType(): Type {
        // The anonymous subclass keeps the List<Server> type argument, which erasure would drop
        // from a plain class literal. This lets Gson build Server objects rather than maps.
        return object : TypeToken<List<Server>>() {

        }.type
    }
}
