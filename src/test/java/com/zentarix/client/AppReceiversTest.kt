package com.zentarix.client

import badge.BadgeManager
import com.zentarix.client.start.StartTestApp
import notifications2.CameraEventNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 51: what App.onCreate sets up in the background: the launcher badge follows the event
 * counter. (The connectivity/Wi-Fi receivers and the notification channels are proven by
 * ConnectivityReceiversTest and PushBackgroundTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class AppReceiversTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun down() = stopKoin()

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
}
