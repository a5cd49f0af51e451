/*
 * The test builds the tutorial, reads how many pages its pager has, and taps Next until Next
 * hides. It records each page's header on the way. It then checks the last page, the two buttons'
 * words and visibility, and where the login button leads. Every tap is followed by a wait of 500
 * ms on the main looper, so page changes and visibility updates land before the checks.
 */
package com.zentarix.client.ui.tutorial

import com.zentarix.client.AppCloudTest
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.signin.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The onboarding tutorial shows its pages one after another, then its login button opens the login screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class TutorialTest : AppCloudTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun pagesThenOnToLogin() {
        val tutorial = Robolectric.buildActivity(TutorialController::class.java).setup().get()
        idle()
        val pager = tutorial.findViewById<ViewPager2>(R.id.tutorialViewPager)
        val next = tutorial.findViewById<Button>(R.id.tutorialButtonNext)
        val login = tutorial.findViewById<Button>(R.id.tutorialButtonRight)
        val pages = pager.adapter!!.itemCount
        assertTrue("pages: $pages", pages > 1)
        // Only the last page shows the login button.
        assertEquals(View.GONE, login.visibility)

        // the header of the page shown now
        fun header() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            .itemView.findViewById<TextView>(R.id.tutorialHeader).text.toString()
        val headers = mutableListOf(header())
        // The size bound stops the loop if Next never hides. With 3 pages it allows at most 3
        // taps. Normally 2 taps reach the last page, Next hides, and 3 distinct headers are
        // recorded.
        while (next.visibility == View.VISIBLE && headers.size <= pages) {
            next.performClick()
            idle()
            headers += header()
        }
        // A repeated header, for example one from a tap that did not turn the page, makes fewer
        // distinct headers than pages.
        assertEquals(pages, headers.distinct().size)
        assertEquals(pages - 1, pager.currentItem)
        assertEquals(View.GONE, next.visibility)
        assertEquals(View.VISIBLE, login.visibility)
        // the buttons show their words, and the login button is inside the window
        assertEquals(listOf("Next", "Sign in"), listOf(next.text.toString(), login.text.toString()))
        // This returns true when any part of the button lies within the window.
        assertTrue(login.getGlobalVisibleRect(android.graphics.Rect()))

        login.performClick()
        val started = shadowOf(tutorial).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
    }
}
