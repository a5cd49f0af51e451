package com.zentarix.client.services.firebase.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManagerInitializer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import com.zentarix.client.R
import events.EventBus
import events.FcmEventType
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Jobs 48 and 51, the parts that run without a signed-in user: the unsubscription worker deletes
 * the push token (so the cloud's subscription for it stops delivering), and the event
 * notification channels are created, one per event kind, named as the user sees them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushBackgroundTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()

    @Before
    fun koin() {
        val log = object : Logger {
            override fun debug(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
            override fun verbose(obj: Any?, offset: Int?, depth: Int?) {}
            override fun info(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
            override fun warn(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
        }
        startKoin { modules(module { single<Logger> { log }; single { EventBus(get()) } }) }
    }

    @After
    fun down() = stopKoin()

    private fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(50)
        }
    }

    @Test
    fun unsubscriptionWorkerDeletesThePushToken() {
        // As on a device: the app runs in the process named after its package, and the manifest's
        // androidx.startup provider sets WorkManager up (Robolectric starts no providers).
        app.applicationInfo.processName = app.packageName
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        val token = FirebaseMessaging.getInstance().token.result
        val request = OneTimeWorkRequestBuilder<UnsubscribeFromPushNotificationsWorker>().build()
        WorkManager.getInstance(app).enqueue(request)

        val info = await { WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.takeIf { it.state.isFinished } }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertNotEquals(token, FirebaseMessaging.getInstance().token.result)
        assertTrue(logged.any { it.contains("type=${FcmEventType.FCM_UNSUBSCRIBE}, isSuccess=true") })
    }

    @Test
    fun eventChannelsAreCreatedPerEventKind() {
        OldNotificationChannelManager.initialize(app)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channels = await { nm.notificationChannels.takeIf { it.size >= 18 } }.associateBy { it.id }

        val motion = channels.getValue(app.getString(R.string.channel_motion_by_camera))
        assertEquals(app.getString(R.string.channel_desc_motion_by_camera), motion.name)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, motion.importance)
        // An unknown event type falls back to the Wi-Fi credentials channel, which exists too.
        assertTrue(app.getString(OldNotificationChannelManager.getChannelIdForType(7)) in channels)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels.getValue(app.getString(R.string.default_channel_id)).importance)
    }
}
