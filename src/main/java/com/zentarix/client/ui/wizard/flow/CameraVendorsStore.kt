package com.zentarix.client.ui.wizard.flow

import com.zentarix.sdk.network.data.v4.CameraVendor

/** The camera vendors (with their models) the wizard has loaded, in the server's order. */
object CameraVendorsStore {
    @Volatile
    var vendors: List<CameraVendor> = emptyList()
}
