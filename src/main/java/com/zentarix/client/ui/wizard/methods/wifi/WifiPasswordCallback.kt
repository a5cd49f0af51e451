package com.zentarix.client.ui.wizard.methods.wifi

import com.zentarix.sdk.network.data.v5.WifiAccessPoint

/** The screen that opened WifiPasswordEnterDialog: gets the password typed for the access point. */
interface WifiPasswordCallback {
    fun onPasswordEntered(point: WifiAccessPoint, password: CharSequence)
}
