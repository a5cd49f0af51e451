package com.zentarix.client

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import badge.BadgeManager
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
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Job 51: what App.onCreate sets up in the background: the connectivity and Wi-Fi receivers, the
 * launcher badge following the event counter, and the notification channels.
 */
@RunWith(RobolectricTestRunner::class)
class AppReceiversTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun network(type: Int, connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), type, 0, true, state))
    }

    @Test
    fun receiversFollowConnectivityAndWifi() {
        network(ConnectivityManager.TYPE_MOBILE, connected = false)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        AppCloud.awaitTrue { true }
        assertFalse(ConnectivityReceiver.isConnected)

        network(ConnectivityManager.TYPE_WIFI, connected = true)
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        AppCloud.awaitTrue { true }
        assertTrue(ConnectivityReceiver.isConnected)
        assertTrue(ConnectivityReceiver.isWifi)
    }

    @Test
    fun badgeShowsTheEventCountAndClearsWithIt() {
        val notifier = GlobalContext.get().get<CameraEventNotifier>()
        notifier.addNotificationsCount(0, 2)
        notifier.addNotificationsCount(3, 1)
        AppCloud.awaitTrue { BadgeManager.count.takeIf { it == 3 } }
        val sent = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, sent.getIntExtra("badge_count", -1))

        notifier.resetNotificationsCount()
        AppCloud.awaitTrue { BadgeManager.count.takeIf { it == 0 } }
    }

    @Test
    fun eventNotificationChannelsAreCreated() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ids = AppCloud.awaitTrue { nm.notificationChannels.map { it.id }.takeIf { it.size >= 16 } }
        assertTrue(app.getString(R.string.channel_motion_by_camera) in ids)
        assertTrue(app.getString(R.string.channel_wifi_credentials) in ids)
    }
}
