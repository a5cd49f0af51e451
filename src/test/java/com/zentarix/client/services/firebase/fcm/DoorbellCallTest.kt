package com.zentarix.client.services.firebase.fcm

import com.zentarix.client.AppCloudTest
import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.ui.player.ptt.PushToTalkFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import java.time.Duration

/**
 * A doorbell push rings through CallingService; the call notification's Open goes through
 * RouteController to the player of that camera, which opens the call (push-to-talk): once live
 * plays, the voice it records reaches the camera. A call left unanswered for 30 s becomes a
 * missed-call notification that opens the events tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class DoorbellCallTest : AppCloudTest() {
    @Test
    fun doorbellPushRingsAndOpenStartsTheCallInThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val user = AppCloud.signIn().accessToken!!.ownerId.toString()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone gives a frame of silence every 5 ms (a 15 s message takes about a second).
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = size.also { Thread.sleep(5) }
            }
        }
        val cameras = GlobalContext.get().get<CamerasProvider>()
        cameras.refreshServers()
        AppCloud.awaitTrue { cameras.cameraMap["srvhome01:1"] }

        val push = RemoteMessage.Builder().setData(mapOf("user" to user, "type" to "doorbell-call",
            "server" to "srvhome01", "camera" to "1", "time" to "${System.currentTimeMillis() / 1000}")).build()
        FirebaseMessagingService.deliver(Robolectric.setupService(FcmMessagingService::class.java), push)

        // The push starts CallingService in the foreground; Android then creates it with that intent.
        val call = AppCloud.awaitTrue { shadowOf(app).nextStartedService?.takeIf { it.component?.className == CallingService::class.java.name } }
        val service = Robolectric.buildService(CallingService::class.java, call).create().startCommand(0, 1).get()
        val ringing = shadowOf(service).lastForegroundNotification
        assertEquals(NotificationCompat.CATEGORY_CALL, ringing.category)

        val open = shadowOf(ringing.actions[0].actionIntent).savedIntent
        Robolectric.buildActivity(RouteController::class.java, open).setup()
        val player = Robolectric.buildActivity(PlayerController::class.java, shadowOf(app).nextStartedActivity).setup().get()
        AppCloud.awaitTrue { player.supportFragmentManager.findFragmentById(R.id.pushToTalkContainer) as? PushToTalkFragment }
        // the call's panel sits under the video, which stays on screen
        AppCloud.awaitTrue { player.findViewById<android.view.View>(R.id.loutPlayer).height.takeIf { it > 0 } }
        // the call records the microphone once live plays, and its voice message reaches the camera
        AppCloud.awaitTrue { server.store().voiceMessages("srvhome01:1").firstOrNull() }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val missed = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(11)
        assertEquals(MainActivity::class.java.name, shadowOf(missed.contentIntent).savedIntent.component?.className)
    }
}
