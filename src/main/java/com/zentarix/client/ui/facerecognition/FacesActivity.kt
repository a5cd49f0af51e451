/*
 * Hosts the face recognition screens in a navigation graph and adapts the shared toolbar to the
 * destination being shown. A destination listener switches the title, menu visibility and
 * navigation icon between the feedback request screen and every other screen. An observer on the
 * local database's recent query returns the user to the route fragment when data arrives.
 * Navigation state is saved and restored by hand under one bundle key, and new intents go to the
 * events list before an optional jump to MainActivity's notifications screen.
 */
package com.zentarix.client.ui.facerecognition

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkBuilder
import com.getoco.cloudclient.R
import app.ext.findNavController
import com.zentarix.client.ViewIds
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.facerecognition.fragments.FaceEventsListFragment
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.ui.facerecognition.repository.local.observeRecent
import app.events.EventTabType
import com.zentarix.client.utility.ResourceText
import org.koin.android.ext.android.get

class FacesActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.faces_activity)

        configureToolbar(true)

        // On the feedback request screen the toolbar loses its menu and the icon acts like system
        // back; every other destination shows the events title, the full menu and an icon that
        // opens the app menu in MainActivity.
        findNavController().addOnDestinationChangedListener { _, destination, _ ->
            val isFeedback = destination.id == R.id.facesConnectionRequestScreen

            title = ResourceText.getString(if (isFeedback) {
                R.string.faces_feedback_send_title
            } else {
                R.string.faceEvents_title
            }, this)

            if (isFeedback) {
                hideMenuItems()
                hideSearchItem()
                toolbar?.setNavigationOnClickListener { onBackPressed() }
            } else {
                showMenuItems()
                showSearchItem()
                toolbar?.setNavigationOnClickListener { openNavigationMenu() }
            }
        }

        // Each non-null emission pops back to facesRouteFragment, which stays on the stack because
        // inclusive is false, unless the list or details screen is showing; with no current
        // destination the comparison with true fails and nothing is popped.
        get<JalnoTroDatabase>()
            .jalnoTroDao().observeRecent().asLiveData()
            .observe(this, Observer {
                if (it != null && findNavController().currentDestination?.id?.let { id ->
                        id != R.id.facesEventListFragment && id != R.id.faceEventDetailsFragment
                    } == true) findNavController().popBackStack(R.id.facesRouteFragment, false)
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Reads the bundle written in onSaveInstanceState under the same key, so the two keys must
        // stay identical or the back stack is lost on recreation.
        findNavController().restoreState(
            savedInstanceState.getBundle("com.zentarix.client.ui.facerecognition.FacesActivity")
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(
            outState.apply {
                putBundle(
                    "com.zentarix.client.ui.facerecognition.FacesActivity",
                    findNavController().saveState()
                )
            }
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        supportFragmentManager
            .fragments
            .asSequence()
            .filterIsInstance<FaceEventsListFragment>()
            .forEach {
                it.handleIntent(intent)
            }

        // A missing extra counts as false, so only intents that set startedFromNotification to
        // true open the notifications screen.
        if (intent?.getBooleanExtra("startedFromNotification", false) == true) {
            openNotificationsScreen()
        }
    }

    private fun findNavController(): NavController =
        findNavController(R.id.nav_host_fragment)

    // The toolbar, its menu items and search item when the layout has them; this screen has no
    // navigation drawer, so the menu and the notifications open on the main screen.
    private val toolbar: Toolbar? get() = findViewById(ViewIds.toolbar)
    private fun hideMenuItems() = toolbar?.menu?.forEach { it.isVisible = false }
    private fun showMenuItems() = toolbar?.menu?.forEach { it.isVisible = true }
    private fun hideSearchItem() { toolbar?.menu?.findItem(R.id.search)?.isVisible = false }
    private fun showSearchItem() { toolbar?.menu?.findItem(R.id.search)?.isVisible = true }
    private fun openNavigationMenu() = openMainDestination(R.id.appMenuFragment, null)
    private fun openNotificationsScreen() =
        openMainDestination(R.id.eventsRootFragment, bundleOf("key_starting_tab" to EventTabType.FACES))

    /**
     * Builds a deep link into MainActivity's nav_main graph and starts it through a
     * TaskStackBuilder, so the destination opens in MainActivity with its graph parents beneath
     * it, not in this activity's host.
     */
    private fun openMainDestination(destination: Int, args: Bundle?) =
        NavDeepLinkBuilder(this)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.xml.nav_main)
            .setDestination(destination, args)
            .createTaskStackBuilder()
            .startActivities()
}
