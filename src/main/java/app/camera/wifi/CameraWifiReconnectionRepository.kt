/*
 * Talks to a camera server through the Zentarix SDK's v5 service to join a Wi-Fi network, list
 * access points, and read network status. Each call gets a new service from api5Service, builds a
 * request and awaits it with executeAsync. getCameraNetworkInfo passes serializedNames with its
 * request, parses the raw JSON into NetworkInfoSlice, and maps that to CameraNetworkInfo.
 */
package app.camera.wifi

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.NetworkType
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.data.v5.WifiProtection
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CameraWifiReconnectionRepository {
    /**
     * The awaited result is discarded.
     */
    suspend fun connectToWifi(serverId: String, ssid: String, password: String, protection: WifiProtection) {
        with(api5Service) {
            connectServerToWifi(serverId, ssid, password, protection)
        }.executeAsync()
    }

    /**
     * A null response body throws NullPointerException through !! before networks is read.
     */
    suspend fun getCameraWifiNetworks(serverId: String) : List<WifiAccessPoint> =
        with(api5Service) {
            getServerWifiNetworks(serverId)
        }.executeAsync()!!.networks

    /**
     * The request, parsing and mapping all run on Dispatchers.IO. A null body or a null Gson
     * result throws NullPointerException through !!.
     */
    suspend fun getCameraNetworkInfo(serverId: String) : CameraNetworkInfo {
        return withContext(Dispatchers.IO) {
            with(api5Service) {
                getRawServer(serverId, serializedNames)
            }.executeAsync()!!.let { string ->
                gson.fromJson<NetworkInfoSlice>(string, object : TypeToken<NetworkInfoSlice>() {}.type)!!
            }.let { networkInfo ->
                val networkType = networkInfo.networkType
                // A missing network_type becomes UNKNOWN, and a missing wifi object gives a null
                // SSID.
                CameraNetworkInfo(
                    networkInfo.isConnected,
                    networkType ?: NetworkType.UNKNOWN,
                    networkInfo.wifiInfo?.ssid
                )
            }
        }
    }
    /**
     * As a getter, it builds a new SDK on every access. checkNotNull throws IllegalStateException
     * if the SDK's api5Service is null.
     */
    private val api5Service: Api5Service
        get() = checkNotNull(
            createZentarixNetworkSdk()
                .api5Service
        )

    private val gson: Gson
        get() = ZentarixNetworkSdk.defaultGson

    /**
     * Covers only the requested keys. network_type and wifi are nullable, so absent keys reach the
     * mapping as null.
     */
    private data class NetworkInfoSlice(
        @SerializedName("connected")
        val isConnected: Boolean,
        @SerializedName("network_type")
        val networkType: NetworkType?,
        @SerializedName("wifi")
        val wifiInfo: WifiInfoSlice?,
    )

    private data class WifiInfoSlice(
        @SerializedName("ssid")
        val ssid: String
    )

    companion object {
        // Fields requested from the server for getCameraNetworkInfo
        private val serializedNames = mapOf(
            "connected" to 1,
            "network_type" to 1,
            "wifi" to mapOf("ssid" to 1)
        )
    }
}
