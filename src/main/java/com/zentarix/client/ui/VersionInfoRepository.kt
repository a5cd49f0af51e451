/*
 * Fetches a server's version info on the IO dispatcher. It requests the raw server with a field
 * map and parses the JSON into `VersionInfo` with the SDK's default Gson.
 */
package com.zentarix.client.ui

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VersionInfoRepository {

    suspend fun getServerVersionInfo(
        serverId: String
    ): VersionInfo = withContext(Dispatchers.IO) {
        // A new SDK is created on every call; `requireNotNull` throws `IllegalArgumentException`
        // if `api5Service` is null.
        val call = requireNotNull(createZentarixNetworkSdk().api5Service)
            .getRawServer(serverId, versionFieldDefaults)

        // The server is fetched as raw JSON and parsed here
        ZentarixNetworkSdk.defaultGson.fromJson(
            call.executeAsync(),
            VersionInfo::class.java,
        )
    }

    companion object {
        private val versionFieldDefaults = mapOf(
            "software_version" to 1,
            "available_updates" to 1,
        )
    }
}
