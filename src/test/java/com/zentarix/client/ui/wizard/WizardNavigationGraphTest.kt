/*
 * Checks that the wizard's navigation graphs lead each action to the expected destination without
 * building any fragment. Each test gets a NavController whose "fragment" navigator only keeps
 * destinations, so navigating moves the back stack and nothing else, and go reports where each
 * step lands. The steps run in a fixed order because an action is looked up from the current
 * destination and then from its enclosing graphs, so each assertion depends on where the step
 * before it left the controller.
 */
package com.zentarix.client.ui.wizard

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.Navigator
import com.zentarix.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The wizard's navigation graphs (res/xml) hold the destinations and actions the
 * wizard screens navigate with: picker -> scanner -> summary -> QR or wired path, desktop help,
 * and the camera Wi-Fi reconnection flow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WizardNavigationGraphTest {

    /** Stands in for the fragment navigator: records destinations without fragments. */
    @Navigator.Name("fragment")
    class RecordingNavigator : Navigator<NavDestination>() {
        /**
         * A plain NavDestination ignores the fragment class named in the graph, so inflating the
         * graph never loads a fragment class.
         */
        override fun createDestination() = NavDestination(this)
    }

    /**
     * The navigator must be added before setGraph, because inflating the graph needs a navigator
     * for every element name it meets, and fragment destinations would have none. Any args become
     * the start destination's arguments.
     */
    private fun controller(graph: Int, args: Bundle? = null) =
        NavController(RuntimeEnvironment.getApplication()).apply {
            navigatorProvider.addNavigator(RecordingNavigator())
            setGraph(graph, args)
        }

    /**
     * navigate throws if the action can be reached from neither the current destination nor its
     * parent graphs, so an action that does not exist fails the test here instead of returning a
     * wrong id.
     */
    private fun NavController.go(action: Int, args: Bundle? = null): Int {
        navigate(action, args)
        return currentDestination!!.id
    }

    @Test
    fun addCameraWizardPaths() {
        val nav = controller(R.xml.adding_camera_flow)
        // The graph's start destination is the vendor picker.
        assertEquals(R.id.vendorsFragment, nav.currentDestination!!.id)
        assertEquals(R.id.cameraStickerScannerFragment, nav.go(R.id.actionToStickerScannerScreen))
        // This action enters a nested graph and lands on that graph's start, the scanner helper.
        // Popping it returns to the sticker scanner, whose action then leads to the summary.
        assertEquals(R.id.scannerHelperFragment, nav.go(R.id.action_barcodeFragment_to_camera_sticker_detection_graph))
        nav.popBackStack()
        assertEquals(R.id.cameraModelSummaryFragment, nav.go(R.id.action_barcodeFragment_to_cameraModelSummaryFragment))
        // QR (wireless) path
        assertEquals(R.id.qrCheckWifiFragment, nav.go(R.id.action_to_wireless_connection))
        assertEquals(R.id.turnOnCameraFragment, nav.go(R.id.actionConnected))
        assertEquals(R.id.qrChooseNetworkFragment, nav.go(R.id.getCameraNavigation))
        assertEquals(R.id.showQrCodeFragment, nav.go(R.id.actionToShowQrCodeScreen))
        assertEquals(R.id.cameraConnectingFragment, nav.go(R.id.actionToWizardStep))
        assertEquals(R.id.cameraConnectedFragment, nav.go(R.id.actionToCameraConnectedScreen))
        // back to the summary, then the wired path
        nav.popBackStack(R.id.wizard_add_camera, true)
        // Popping wizard_add_camera inclusively removes it and everything above it, which leaves
        // the summary on top again.
        assertEquals(R.id.cameraModelSummaryFragment, nav.currentDestination!!.id)
        (nav.findDestination(R.id.wired_camera_flow) as NavGraph).setStartDestination(R.id.wired_camera_connect)
        // The wired flow's start was set just above, so entering the flow lands on
        // wired_camera_connect whatever start the graph itself declares.
        assertEquals(R.id.wired_camera_connect, nav.go(R.id.action_to_wired_connection_flow))
        // the serial number scanner and back with the scanned serial
        assertEquals(R.id.cameraStickerScannerFragment, nav.go(R.id.actionToStickerScannerScreen))
        // The manual serial input action leads back from the scanner to the connect screen.
        assertEquals(R.id.wired_camera_connect, nav.go(R.id.action_to_manual_serial_input))
        assertEquals(R.id.wired_camera_preview, nav.go(R.id.scannerDestinationAction))
        assertEquals(R.id.connectEthernetFragment, nav.go(R.id.actionToConnectEthernet))
        assertEquals(R.id.turnOnPowerFragment, nav.go(R.id.notConnectedDestinationAction))
        assertEquals(R.id.wiredCameraConnectingFragment, nav.go(R.id.actionToWiredCameraConnecting))
        assertEquals(R.id.wiredCameraConnectedFragment, nav.go(R.id.action_to_wired_camera_connected_screen))
        assertEquals(R.id.wifiReconnectionSupportedFragment, nav.go(R.id.action_to_wifi_reconnection_supported_screen))
        // The Wi-Fi reconnection flow is reached from the wired path, after the connected screen.
        assertEquals(R.id.connectCameraWifiFlowScreen, nav.go(R.id.action_to_wifi_reconnection_flow))
        // desktop help from the serial-not-found instructions
        assertEquals(R.id.desktopConnectionFragment, nav.go(R.id.action_to_desktop_connection))
    }

    @Test
    fun cameraWifiReconnectionFlow() {
        // The reconnection graph on its own starts at the same screen that the wired path reaches
        // above.
        val nav = controller(R.xml.nav_wifi_reconnection)
        assertEquals(R.id.connectCameraWifiFlowScreen, nav.currentDestination!!.id)
        assertEquals(R.id.cameraReconnectionFlowFragment, nav.go(R.id.actionFromCameraReconnecting))
        assertEquals(R.id.cameraReconnectingFragment, nav.go(R.id.actionToCameraReconnectingScreen))
        assertEquals(R.id.cameraNotReconnectedFragment, nav.go(R.id.actionToCameraNotReconnectedScreen))
    }
}
