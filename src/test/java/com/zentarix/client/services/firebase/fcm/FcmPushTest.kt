package com.zentarix.client.services.firebase.fcm

import android.app.Notification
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
import com.zentarix.client.utility.CameraEventMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.zentarix.client.start.StartTestApp
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push handed to FcmMessagingService as Android does it ends as a notification on the channel the App made for it, which opens the events tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class FcmPushTest : AppCloudTest() {
    private fun push(user: String, type: String = "motion", vararg extra: Pair<String, String>) = RemoteMessage.Builder()
        .setData(mapOf("user" to user, "type" to type, "server" to "srvhome01", "time" to "${System.currentTimeMillis() / 1000}", *extra))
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

    /** Pushes within a minute of an audible one go on the App's silent channel, and all show; the shared-camera push says so. */
    @Test
    fun soundSharedCameraAndOfflinePushesInARowAllShow() {
        val app = RuntimeEnvironment.getApplication()
        val user = AppCloud.signIn().accessToken!!.ownerId.toString()
        val service = Robolectric.setupService(FcmMessagingService::class.java)

        FirebaseMessagingService.deliver(service, push(user, "sound"))
        FirebaseMessagingService.deliver(service, push(user, "system", "event" to "camera_shared", "owner_name" to "anna@example.com", "camera_name" to "Backyard"))
        FirebaseMessagingService.deliver(service, push(user, "network-status", "event" to "camera-offline"))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = AppCloud.awaitTrue { shadowOf(manager).allNotifications.takeIf { it.size == 3 } }
        // Android drops a notification whose channel the app has not made.
        shown.forEach { assertNotNull(it.channelId, manager.getNotificationChannel(it.channelId)) }
        assertTrue(shown.any { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "anna@example.com shared the camera Backyard with you" })
    }

    /** The text of an event of a camera named among others: type 8, a face, says so. */
    @Test
    fun faceEventTextWithTheCameraName() {
        AppCloud.signIn()
        val messages = GlobalContext.get().get<CameraEventMessages>()
        assertEquals("Face detected on Backyard", messages.buildEventMessageForCamera(8, "Backyard", false).toString())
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
