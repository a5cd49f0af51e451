package com.zentarix.client.ui.groups

import com.zentarix.client.AppCloudTest
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import camera.groups.FolderEntry
import camera.groups.NamedFolderRef
import com.zentarix.client.AppCloud
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.CameraSession
import com.zentarix.client.ui.cameras.CamerasDisplayMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 12: with the groups display mode chosen, the main screen's cameras tab shows GroupsFragment,
 * whose list holds the stand-in's folders: the demo user's root folder with its "Home" folder
 * (three cameras).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class GroupsScreenTest : AppCloudTest() {
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    private fun View.groupsList(): GroupListAdapter? = when {
        this is RecyclerView -> adapter as? GroupListAdapter
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).groupsList() }
        else -> null
    }

    @Test
    fun groupsTabShowsTheFoldersOfTheCloud() {
        CameraSession()
        GlobalContext.get().get<UserDataCache>().camerasDisplayMode = CamerasDisplayMode.GROUPS
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val entries = AppCloud.awaitTrue(20_000) {
            val groups = main.supportFragmentManager.all().filterIsInstance<GroupsFragment>().firstOrNull()
            // The cloud's folders arrive after the cameras: until then only the ungrouped entry shows.
            groups?.view?.groupsList()?.currentList?.takeIf { list -> list.any { (it as? FolderEntry)?.folderRef is NamedFolderRef } }
        }
        val home = entries.filterIsInstance<FolderEntry>().single { it.folderRef is NamedFolderRef }
        assertEquals("Home", (home.folderRef as NamedFolderRef).name)
        assertEquals(3, home.camerasCount)
    }
}
