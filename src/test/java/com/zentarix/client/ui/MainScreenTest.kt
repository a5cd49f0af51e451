package com.zentarix.client.ui

import com.zentarix.client.AppCloudTest
import android.os.Looper
import android.view.View
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import notifications2.CameraEventNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * After sign-in MainActivity shows the bottom navigation (cameras, events, menu); the
 * events item's badge shows the count of unseen pushes and hides at zero; the events item opens
 * the events tab, and the cameras item brings the cameras tab back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class MainScreenTest : AppCloudTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun bottomNavigationWithEventsBadge() {
        AppCloud.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(View.VISIBLE, nav.visibility)
        val menu = nav.menu
        assertEquals(
            listOf(R.id.camerasGraph, R.id.badgeItem, R.id.menuGraph),
            (0 until menu.size()).map { menu.getItem(it).itemId },
        )
        assertEquals(R.id.camerasGraph, nav.selectedItemId)

        // Three pushes arrive: the events badge shows 3; once seen, it hides.
        val notifier = GlobalContext.get().get<CameraEventNotifier>()
        notifier.addNotificationsCount(1, 3)
        idle()
        val badge = nav.getBadge(R.id.badgeItem)!!
        assertTrue(badge.isVisible)
        assertEquals(3, badge.number)
        notifier.resetNotificationsCount()
        idle()
        assertFalse(badge.isVisible)

        nav.selectedItemId = R.id.badgeItem
        idle()
        val controller = activity.findNavController(com.zentarix.client.ViewIds.navHostFragment)
        assertTrue(controller.currentDestination!!.hierarchy.any { it.id == R.id.badgeItem })

        // Back on the cameras tab, its screen is built again with its toolbar and menu.
        nav.selectedItemId = R.id.camerasGraph
        idle()
        assertTrue(controller.currentDestination!!.hierarchy.any { it.id == R.id.camerasGraph })
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.cameras_title), toolbar.title)
        assertTrue(toolbar.menu.findItem(R.id.action_search) != null)
    }
}
