package com.zentarix.client.ui.groups

import com.zentarix.client.all
import com.zentarix.client.AppCloudTest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import camera.groups.CameraEntry
import camera.groups.FolderEntry
import camera.groups.NamedFolderRef
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.CameraSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The cameras tab's toolbar offers the groups of the demo account; tapped, GroupsFragment
 * lists the stand-in's folders: the demo user's root folder with its "Home" folder (three
 * cameras). Tapping Home lists its cameras by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class, qualifiers = "h1500dp")
class GroupsScreenTest : AppCloudTest() {

    @Test
    fun groupsTabShowsTheFoldersOfTheCloud() {
        CameraSession()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)!!
        val groupsTitle = toolbar.menu.findItem(R.id.action_groups_mode).title
        AppCloud.awaitTrue(20_000) { toolbar.all().firstOrNull { it is ActionMenuItemView && it.isShown && it.text == groupsTitle } }.performClick()

        val list = AppCloud.awaitTrue(20_000) {
            main.supportFragmentManager.all().filterIsInstance<GroupsFragment>().firstOrNull()?.view?.all()?.filterIsInstance<RecyclerView>()?.firstOrNull()
        }
        val adapter = list.adapter as GroupListAdapter
        // The cloud's folders arrive after the cameras: until then only the ungrouped entry shows.
        val home = AppCloud.awaitTrue(20_000) {
            adapter.currentList.indexOfFirst { ((it as? FolderEntry)?.folderRef as? NamedFolderRef)?.name == "Home" }.takeIf { it >= 0 }
        }
        assertEquals(3, (adapter.currentList[home] as FolderEntry).camerasCount)

        AppCloud.awaitTrue { list.findViewHolderForAdapterPosition(home) }.itemView.performClick()
        val names = AppCloud.awaitTrue {
            val rows = adapter.currentList.indices.filter { adapter.currentList[it] is CameraEntry }
                .mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.camera_name)?.text?.toString() }
            rows.takeIf { it.size == 3 }
        }
        assertEquals(setOf("Backyard", "Front door", "Garage"), names.toSet())
    }

    /** The older groups screen, recreated while the e-mail confirmation banner shows, shows it once. */
    @Test
    fun groupListActivityKeepsOneEmailBannerWhenRecreated() {
        CameraSession()
        // The debug setting shows the banner without the server's option.
        GlobalContext.get().get<UserDataCache>().setDebugEmailBanner(true)
        val screen = Robolectric.buildActivity(GroupListActivity::class.java).setup()
        fun banners() = screen.get().supportFragmentManager.fragments.filterIsInstance<EmailConfirmationDisclaimerFragment>()
        AppCloud.awaitTrue { banners().takeIf { it.isNotEmpty() } }
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, banners().size)
    }
}
