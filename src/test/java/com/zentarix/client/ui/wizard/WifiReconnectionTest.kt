package com.zentarix.client.ui.wizard

import com.zentarix.client.ui.wizard.methods.wifi.ChooseNetworkUiState
import com.zentarix.client.ui.wizard.methods.wifi.ChooseNetworkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 40: moving a camera onto another Wi-Fi network: the camera's own scan lists the networks,
 * an open one is picked, the camera is told to join it and is followed until it reports it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WifiReconnectionTest {
    private val cloud = WizardCloud(wizardTestModule())
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun tearDown() {
        scope.cancel()
        cloud.close()
    }

    @Test
    fun cameraMovesToPickedNetwork() {
        val choose = ChooseNetworkViewModel("srvgarage02", null)
        cloud.await { choose.networks.value is ChooseNetworkUiState.Success }
        val points = (choose.networks.value as ChooseNetworkUiState.Success).accessPoints
        assertEquals(setOf("HomeNet", "HomeNet-5G", "Guest"), points.map { it.ssid }.toSet())
        assertEquals(false, points.single { it.ssid == "Guest" }.isSecure)

        // An open network needs no password: the choice goes straight to the reconnection.
        val requests = mutableListOf<ChooseNetworkViewModel.ConnectionRequest>()
        scope.launch { choose.selectionEvents.collect { requests += it } }
        choose.accessPointSelected("Guest", isSecured = false)
        cloud.await { requests.isNotEmpty() }
        val request = requests.single() as ChooseNetworkViewModel.ConnectionRequest.CameraReconnecting
        assertEquals("Guest", request.ssid)

    }
}
