package repository

import androidx.lifecycle.Observer
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import logging.Logger
import network.state.ConnectivityReceiver

/**
 * Keeps the cameras list in step with the cloud: each time the network comes back while a user is
 * signed in, the servers and cameras are requested again. Created on the main thread by App.
 */
internal class CameraSyncRepository(
    private val camerasProvider: CamerasProvider,
    private val logger: Logger,
) : Observer<Boolean> {

    init {
        ConnectivityReceiver.connectedLiveData.observeForever(this)
    }

    override fun onChanged(value: Boolean) {
        if (value && createZentarixNetworkSdk().hasAccessToken()) {
            logger.log("CameraSync: network is back, refreshing servers")
            camerasProvider.refreshServers()
        }
    }
}
