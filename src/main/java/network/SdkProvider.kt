package network

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/**
 * Gives the network SDK in use now (the one the latest sign-in or cloud change built); registered
 * in Koin, read by createZentarixNetworkSdk().
 */
fun interface SdkProvider {
    fun provideSdk(): ZentarixNetworkSdk
}
