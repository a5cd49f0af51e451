package holders

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import network.SdkProvider

/**
 * Holds the network SDK in use. It starts with the SDK built at start-up and is given a new one
 * each time the cloud info changes (App rebuilds the SDK for the chosen cloud).
 */
class NetworkSdkHolder(sdk: ZentarixNetworkSdk) : SdkProvider {
    @Volatile
    var sdk: ZentarixNetworkSdk = sdk

    override fun provideSdk(): ZentarixNetworkSdk = sdk
}
