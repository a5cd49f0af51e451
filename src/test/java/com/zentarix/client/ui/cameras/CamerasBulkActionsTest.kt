package com.zentarix.client.ui.cameras

import com.zentarix.client.all
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.ui.camsettings.CameraScreens.dialog
import com.zentarix.client.ui.camsettings.CameraScreens.pick
import com.zentarix.client.ui.cameras.CamerasFragment.ViewState.ContentState
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.cameras.BulkCameraActionDialog
import com.zentarix.sdk.network.data.v4.camera.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * The cameras tab's list. Search narrows it to the cameras whose name matches. The bulk
 * actions menu turns the cameras off for the chosen time (the rows read until when) and, once the
 * list shows them off, on again; cameras chosen in the selection mode are turned off until turned
 * on and, chosen again, on, and get their alerts muted for the chosen time and unmuted. The cloud
 * stand-in then holds the new power and alert state of every camera concerned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class, qualifiers = "h1500dp")
class CamerasBulkActionsTest : AppCloudTest() {

    private lateinit var main: MainActivity
    private lateinit var list: CamerasFragment

    /** Signs in and opens the main screen on its cameras tab, the list loaded from the cloud. */
    private fun openList() {
        main = CameraScreens.open(MainActivity::class.java, "srvhome01:1", loadFirst = false)
        list = AppCloud.awaitTrue(20_000) {
            main.supportFragmentManager.all().filterIsInstance<CamerasFragment>().firstOrNull()?.takeIf { it.state.value is ContentState.Data }
        }
    }

    private val toolbarMenu get() = main.window.decorView.all().filterIsInstance<Toolbar>().first { it.menu.findItem(R.id.action_search) != null }.menu

    /** The toolbar's search opened, [query] typed. */
    private fun search(query: String) = toolbarMenu.findItem(R.id.action_search).apply {
        expandActionView()
        (actionView as SearchView).setQuery(query, false)
    }

    private fun hours(n: Int) = main.resources.getQuantityString(R.plurals.hours, n, n)
    private fun nowSecs() = System.currentTimeMillis() / 1000
    private fun offUntil(id: String) = CameraScreens.rawCamera(id)
        .get("turned_off_until").let { if (it.isJsonNull) 0L else it.asLong }
    private val all = listOf("srvhome01:1", "srvhome01:2", "srvgarage02:1", "srvoffice03:1")

    /** The status line of the row that shows camera [name]. */
    private fun status(name: String) = list.requireView().all().first { it.id == R.id.camera_name && it.isShown && (it as TextView).text == name }
        .let { (it.parent as View).findViewById<TextView>(R.id.status_text).text.toString() }

    /** Waits until the list shows what the cloud now says of [cameraId]. */
    private fun awaitShown(cameraId: String, online: Boolean) {
        AppCloud.awaitTrue { (list.state.value as? ContentState.Data)?.dataInfo?.cameras?.get(cameraId)?.second?.takeIf { it.isOnline == online } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun searchThenBulkPowerOffForEightHoursAndOnAgain() {
        openList()
        val search = search("door")
        assertEquals(listOf("srvhome01:1"), (list.state.value as ContentState.SearchState.Results).dataInfo.cameras.keys.toList())
        search.collapseActionView()
        shadowOf(Looper.getMainLooper()).idle()

        // Search closed, the toolbar shows its Actions again: a tap opens the bulk actions.
        val actions = toolbarMenu.findItem(R.id.action_bulk_actions).title
        main.window.decorView.all().first { it is ActionMenuItemView && it.isShown && it.text == actions }.performClick()
        pick(main.resources.getQuantityString(R.plurals.bulk_action_turn_off, 4))
        pick(hours(8))
        awaitShown("srvhome01:1", online = false)
        for (id in all) assertTrue("$id off for eight hours", abs(offUntil(id) - (nowSecs() + 8 * 3600)) < 60)
        assertEquals(main.getString(R.string.cameraOfflineUntil, AppUtils.formatTimestamp(main, offUntil("srvhome01:1") * 1000, false, true)), status("Front door"))

        // Turned off, they are offered to be turned on.
        toolbarMenu.performIdentifierAction(R.id.action_bulk_actions, 0)
        pick(main.resources.getQuantityString(R.plurals.bulk_action_turn_on, 4))
        awaitShown("srvhome01:1", online = true)
        for (id in all) assertEquals(0L, offUntil(id))
    }

    /** A search that two cameras of a recorder match shows both in its group; expanded, the group repeats neither. */
    @Test
    fun searchMatchingTwoCamerasOfARecorderThenExpanded() {
        openList()
        search("r")
        shadowOf(Looper.getMainLooper()).idle()
        val rows = list.requireView().all().filterIsInstance<ExpandableListView>().single()
        rows.expandGroup((0 until rows.expandableListAdapter.groupCount).first { (rows.expandableListAdapter.getGroup(it) as Server).cameras.size == 2 })
        shadowOf(Looper.getMainLooper()).idle()
        val names = list.requireView().all().filter { it.id == R.id.camera_name && it.isShown }.map { (it as TextView).text.toString() }
        assertEquals(listOf("Backyard", "Front door", "Garage"), names.sorted())
    }

    /** Selection mode from the bulk actions menu, the cameras named (or every camera shown) ticked, then the choice of actions offered. */
    private fun chooseShown(vararg names: String): List<String> {
        toolbarMenu.performIdentifierAction(R.id.action_bulk_actions, 0)
        pick(main.getString(R.string.bulk_action_select_cameras))
        val boxes = AppCloud.awaitTrue { list.requireView().all().filterIsInstance<CheckBox>().filter { it.isShown }.takeIf { it.isNotEmpty() } }
            .filter { box -> names.isEmpty() || generateSequence(box as View) { it.parent as? View }.firstNotNullOf { row -> row.all().firstOrNull { it.id == R.id.camera_name } }.let { (it as TextView).text.toString() in names } }
        boxes.filter { !it.isChecked }.forEach { it.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        val choose = list.requireView().findViewById<TextView>(ViewIds2.choose_action_button)!!
        assertEquals(main.resources.getQuantityString(R.plurals.choose_action_selected, boxes.size, boxes.size), choose.text.toString())
        choose.performClick()
        return dialog().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    }

    @Test
    fun chosenCamerasOffUntilTurnedOnThenOnAgain() {
        openList()
        val turnOff = main.resources.getQuantityString(R.plurals.alert_dialog_body_bulk_camera_action_turn_off_cameras, 2)
        assertTrue(turnOff in chooseShown("Front door", "Backyard"))
        pick(turnOff)
        pick(main.getString(R.string.durationPermanent))
        awaitShown("srvhome01:1", online = false)
        assertEquals(listOf(253402300799L, 253402300799L), listOf(offUntil("srvhome01:1"), offUntil("srvhome01:2")))
        assertEquals(main.getString(R.string.cameraOfflineManual), status("Front door"))

        // Chosen again, the cameras that are off are offered to be turned on.
        val turnOn = main.resources.getQuantityString(R.plurals.alert_dialog_body_bulk_camera_action_turn_on_cameras, 2)
        assertTrue(turnOn in chooseShown("Front door", "Backyard"))
        pick(turnOn)
        awaitShown("srvhome01:1", online = true)
        assertEquals(listOf(0L, 0L), listOf(offUntil("srvhome01:1"), offUntil("srvhome01:2")))
    }

    /** Turned while the choice of actions shows, the screen is built again; the dialog that lost its cameras closes. */
    @Test
    fun rotatedWhileActionsShowTheListComesBack() {
        openList()
        chooseShown("Front door")
        main.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as MainActivity
        assertTrue(again.supportFragmentManager.all().none { it is BulkCameraActionDialog })
        assertTrue(again.supportFragmentManager.all().any { it is CamerasFragment })
    }

    private fun muteUntil(id: String) = JsonParser.parseString(CameraScreens.fetch { it.api5Service!!.getRawNotificationSettings(id, null) })
        .asJsonObject.get("mute_until").asLong

    @Test
    fun chosenCamerasAlertsOffForTwoHoursThenOnAgain() {
        openList()
        // The cameras of the recorder that is not connected can't be chosen.
        val chosen = all.dropLast(1)
        val offered = chooseShown()
        assertTrue(offered.toString(), main.resources.getQuantityString(R.plurals.alert_dialog_body_bulk_camera_action_turn_off_cameras, 3) in offered)
        pick(main.getString(R.string.alert_dialog_body_bulk_camera_action_turn_off_notification_channels))
        pick(hours(2))
        AppCloud.awaitTrue { chosen.all { muteUntil(it) > 0 }.takeIf { it } }
        for (id in chosen) assertTrue("$id muted for two hours", abs(muteUntil(id) - (nowSecs() + 2 * 3600)) < 60)
        assertEquals(0L, muteUntil("srvoffice03:1"))

        AppCloud.awaitTrue { list.state.value as? ContentState.Data }
        chooseShown()
        pick(main.getString(R.string.alert_dialog_body_bulk_camera_action_turn_on_notification_channels))
        AppCloud.awaitTrue { chosen.all { muteUntil(it) == 0L }.takeIf { it } }
    }
}
