package com.zentarix.client.common

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

interface NetworkSdkFactory {
    /**
     * Returns the SDK to use instead of oldZentarixNetworkSdk.
     */
    fun replaceSdk(
        oldZentarixNetworkSdk: ZentarixNetworkSdk?,
        initPlayer: Boolean,
    ): ZentarixNetworkSdk
}
