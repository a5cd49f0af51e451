/*
 * Hosts the Wi-Fi reconnection navigation graph and picks its start screen from the
 * ChangeConnectionMethod passed to createIntent. The intent's extras become the start
 * destination's arguments. Screens inside the graph report back with a "wifi_reconnection"
 * fragment result on the NavHostFragment's child manager. handleResult turns that bundle into an
 * activity result and closes the activity, so callers should build the intent with createIntent.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.zentarix.client.R
import com.zentarix.client.WifiReconnectionFlowArgs
import com.zentarix.client.ui.PasscodeLockActivity
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod

class CameraWifiReconnectionActivity : PasscodeLockActivity(R.layout.activity_camera_wifi_reconnection) {
    companion object {
        /**
         * Create intent of CameraWifiReconnectionActivity to start it for reconnecting with
         * different SSID or password
         *
         * @param cameraModelId the id of the model of the currently connected camera
         */
        @JvmStatic
        fun createIntent(
            packageContext: Context,
            method: ChangeConnectionMethod,
            cameraId: String,
            cameraModelId: String?,
        ): Intent {
            return Intent(
                packageContext,
                CameraWifiReconnectionActivity::class.java,
            ).apply {
                // Stored as a Serializable and read back in onCreate with a non-null cast, so this
                // extra must be present.
                putExtra("reconnection_method", method)
                // The flow arguments are merged into the same extras bundle, which setGraph later
                // passes to the start destination.
                putExtras(WifiReconnectionFlowArgs(cameraId, cameraModelId).toBundle())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout's contentFrame must hold a NavHostFragment, or this cast throws.
        val host = supportFragmentManager.findFragmentById(R.id.contentFrame) as NavHostFragment
        val navController = host.navController

        // The graph is inflated here instead of in the layout so that its start destination can be
        // changed before setGraph.
        val graph = run {
            val graphInflater = navController.navInflater
            graphInflater.inflate(R.xml.nav_wifi_reconnection)
        }

        val reconnectionMethod = intent.getSerializableExtra("reconnection_method") as ChangeConnectionMethod

        // Dynamically set the start destination
        when (reconnectionMethod) {
            ChangeConnectionMethod.ETHERNET_WIFI -> graph.setStartDestination(R.id.connectCameraWifiEthernetFlowScreen)
            ChangeConnectionMethod.WIFI_WIFI -> graph.setStartDestination(R.id.connectCameraWifiFlowScreen)
            ChangeConnectionMethod.RECONNECT -> graph.setStartDestination(R.id.cameraReconnectionFlowFragment)
        }

        // setGraph must come after setStartDestination, because the graph is attached and its
        // start screen opened here.
        navController.setGraph(graph, intent.extras)

        // The activity is the lifecycle owner, so the result is delivered only while it is at
        // least STARTED.
        host.childFragmentManager.setFragmentResultListener(
            "wifi_reconnection",
            this@CameraWifiReconnectionActivity,
        ) { _, bundle ->
            handleResult(data = bundle)
        }
    }

    private fun handleResult(data: Bundle) {
        val success = data.getBoolean("success")
        // Example: {success=true, wifi_ssid=...} gives code 1 with wifi_ssid, and anything else
        // gives code 2. A missing success key reads as false.
        val resultCode = if (success) 1 else 2

        val result = Intent().apply {
            if (success) {
                putExtra("wifi_ssid", data.getString("wifi_ssid"))
            } else {
                // Only failures carry these extras. A missing boolean reads as false and a missing
                // string as null.
                putExtra("connection_lost", data.getBoolean("connection_lost"))
                putExtra("fallback_wifi_ssid", data.getString("fallback_wifi_ssid"))
            }
        }

        setResult(resultCode, result)
        finish()
    }
}
