package com.zentarix.client.services.firebase.fcm

import android.app.NotificationManager
import android.content.Context
import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.zentarix.client.start.StartTestApp
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 47: a push handed to FcmMessagingService as Android does it ends as a notification on the channel the App made for it, which opens the events tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class FcmPushTest : AppCloudTest() {
    private fun push(user: String, type: String = "motion") = RemoteMessage.Builder()
        .setData(mapOf("user" to user, "type" to type, "server" to "srvhome01", "time" to "${System.currentTimeMillis() / 1000}"))
        .build()

    @Test
    fun pushForSignedInUserPostsNotificationOnItsChannelOpeningEvents() {
        val app = RuntimeEnvironment.getApplication()
        val user = AppCloud.signIn().accessToken!!.ownerId.toString()
        val service = Robolectric.setupService(FcmMessagingService::class.java)

        FirebaseMessagingService.deliver(service, push(user))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = AppCloud.awaitTrue { shadowOf(manager).allNotifications.firstOrNull() }
        // "motion" is event type 0, whose channel is the event channel, made at start and named as the user sees it.
        assertEquals(app.getString(OldNotificationChannelManager.getChannelIdForType(0)), notification.channelId)
        assertEquals(app.getString(R.string.channel_desc_event_by_camera), manager.getNotificationChannel(notification.channelId).name)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(R.id.badgeItem, opened.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.last())
        // Tapped, it opens the main screen on the events tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        AppCloud.awaitTrue { tabs.takeIf { it.selectedItemId == R.id.badgeItem } }
    }

    @Test
    fun pushForAnotherUserIsDropped() {
        val app = RuntimeEnvironment.getApplication()
        AppCloud.signIn()
        val service = Robolectric.setupService(FcmMessagingService::class.java)

        FirebaseMessagingService.deliver(service, push("999999"))
        Thread.sleep(500)
        AppCloud.awaitTrue(1_000) { true }

        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(nm.allNotifications.isEmpty())
    }
}
