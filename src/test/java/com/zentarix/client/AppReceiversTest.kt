/*
 * These tests check the launcher badge and the network receivers that the app registers at start.
 * The badge test adds counts through CameraEventNotifier and expects BadgeManager.count to reach
 * their sum. It also expects a BADGE_COUNT_UPDATE broadcast carrying that number, and after a
 * reset it expects the count to go back to 0. The network test changes the shadow
 * ConnectivityManager's active network, sends the system broadcast, and runs the main looper so
 * the receivers update ConnectivityReceiver before each assert.
 */
package com.zentarix.client

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import badge.BadgeManager
import com.zentarix.client.start.StartTestApp
import network.state.ConnectivityReceiver
import notifications2.CameraEventNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

/** What App.onCreate sets up in the background: the launcher badge and the network receivers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class AppReceiversTest : AppCloudTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun badgeShowsTheEventCountAndClearsWithIt() {
        val notifier = GlobalContext.get().get<CameraEventNotifier>()
        notifier.addNotificationsCount(0, 2)
        notifier.addNotificationsCount(3, 1)
        // awaitTrue runs the main looper until the count reaches 2 + 1 = 3, or fails after 30 s.
        AppCloud.awaitTrue { BadgeManager.count.takeIf { it == 3 } }
        // The last matching broadcast is taken, so the extra checked is the one sent after both
        // adds.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, sent.getIntExtra("badge_count", -1))

        notifier.resetNotificationsCount()
        AppCloud.awaitTrue { BadgeManager.count.takeIf { it == 0 } }
    }

    /** The network broadcasts Android sends reach the App's receivers: the connection lost, then Wi-Fi joined. */
    @Test
    fun networkBroadcastsKeepTheNetworkStateCurrent() {
        fun network(type: Int?, broadcast: Intent) {
            // A null type leaves the active network info null, which is how "no network" is set
            // up.
            val info = type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) }
            shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(info)
            app.sendBroadcast(broadcast)
            // The broadcast only reaches the receivers once the main looper runs, so this must
            // come before the asserts.
            ShadowLooper.idleMainLooper()
        }
        // The app starts out connected, so the first step shows a real change.
        assertTrue(ConnectivityReceiver.isConnected)

        network(null, Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        assertFalse(ConnectivityReceiver.isConnected)

        network(ConnectivityManager.TYPE_WIFI, Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        assertTrue(ConnectivityReceiver.isConnected && ConnectivityReceiver.isWifi)
    }
}
