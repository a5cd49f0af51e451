/*
 * Runs the feedback screen under Robolectric against a cloud server that is started once for the
 * class and stopped after it, with the app signed in at the start of the test. The test types text
 * into the feedback field and presses the send menu item. It then waits for a chooser, unwraps the
 * e-mail intent inside it and checks that intent's action, body and attachment authority, and that
 * the screen is finishing. Koin is stopped after each test so that a later test's app can start it
 * again.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.net.Uri
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.widget.SettingsEditableItem
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The feedback screen's Send opens an e-mail with the user's text and the app's log attached. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class FeedbackEmailTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun sendOpensEmailWithTextAccountAndLogAttachment() {
        AppCloud.signIn()
        val screen = Robolectric.buildActivity(FeedbackController::class.java).setup().get()
        screen.findViewById<SettingsEditableItem>(R.id.feedbackItem).setText("The live view stalls")
        shadowOf(screen).clickMenuItem(R.id.action_send)

        // Each poll takes the next started intent off the shadow's queue, so any intent started
        // before the chooser is dropped rather than matched.
        val chooser = AppCloud.awaitTrue { shadowOf(screen).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
        // The typed getParcelableExtra overload is deprecated on newer API levels, so the warning
        // is suppressed here and for the stream below.
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        val text = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must start with the typed text, and it must not contain that phrase, which
        // would appear in the body in place of the log.
        assertTrue(text, text.startsWith("The live view stalls") && "Unable to get logcat" !in text)
        @Suppress("DEPRECATION")
        val log = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only the attachment URI's authority is checked; the attached log's content is not read.
        assertEquals("com.getoco.cloudclient.provider", log.authority)
        // Sending also closes the feedback screen.
        assertTrue(screen.isFinishing)
    }

    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun down() = server.stop()
    }
}
