package com.zentarix.client.state

import androidx.lifecycle.LiveData
import network.state.ConnectivityReceiver

/**
 * Whether the app can reach the cloud now: the connectivity state ConnectivityReceiver keeps.
 * The web sign-in and promo pages show their offline view while it is false.
 */
object AuthStateHolder {

    /** True while connected; false (also before the first reading) while not. */
    @JvmStatic
    fun getAuthState(): LiveData<Boolean> = ConnectivityReceiver.connectedLiveData

    @JvmStatic
    fun authState(): LiveData<Boolean> = getAuthState()

    @JvmStatic
    fun isAuthorized(): Boolean = ConnectivityReceiver.isConnected
}
