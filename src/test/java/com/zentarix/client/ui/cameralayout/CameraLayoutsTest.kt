package com.zentarix.client.ui.cameralayout

import com.zentarix.client.AppCloudTest
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zentarix.client.R
import com.zentarix.client.all
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import app.archive.AuthController
import app.camera.CameraId
import app.camera.layouts.CameraLayoutRepository
import app.camera.layouts.requestUpdate
import com.zentarix.client.ui.cameras.CameraSession
import com.zentarix.sdk.network.data.v5.CameraLayoutItem
import com.zentarix.sdk.network.data.v5.CloudCameraUri
import com.zentarix.sdk.network.data.v5.CreateCameraLayoutRequest
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import org.koin.core.context.GlobalContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Camera layouts. The layout store loads the user's layouts (with the built "All cameras"
 * one first), and after the calls the editor and the layout actions send (create with items,
 * rename, delete) a reload shows each change the cloud stand-in kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CameraLayoutsTest : AppCloudTest() {
    private val session = CameraSession()
    private val layouts: CameraLayoutRepository = GlobalContext.get().get()
    private val api5 get() = session.sdk.api5Service!!

    @After
    fun tearDown() = session.close()

    private fun reload() = session.await { layouts.requestUpdate() }

    @Test
    fun createRenameAndDeleteALayout() {
        session.await { session.cameras.awaitServers() }
        reload()
        assertEquals(listOf("All cameras", "Outside"), layouts.layouts.map { it.name })

        // EditLayoutController: create, then send the chosen cameras row by row
        val created = api5.createCameraLayout(CreateCameraLayoutRequest("Camera layout 2", emptyList(), 1, 1)).execute()
        val uri = CloudCameraUri.fromCameraId("srvgarage02:1").rawValue
        api5.updateCameraLayout(created.id, listOf(CameraLayoutItem(uri, 0, 0, 1, 1)), null, 1, 1).execute()
        reload()
        assertEquals(listOf(CameraId.parse("srvgarage02:1").toString()), layouts.getCameraIds(created.id).map { it.toString() })

        // CameraLayoutActions: rename keeps the items, delete drops the layout
        val index = layouts.indexOfLayout(created.id)
        api5.updateCameraLayout(created.id, layouts.getLayout(created.id).items, "Garage view", null, null).execute()
        reload()
        assertEquals("Garage view", layouts.getLayoutName(layouts.indexOfLayout(created.id)))
        assertEquals(index, layouts.indexOfLayout(created.id))

        api5.deleteCameraLayout(created.id).execute()
        reload()
        assertEquals(-1, layouts.indexOfLayout(created.id))
        assertEquals(listOf("All cameras", "Outside"), layouts.layouts.map { it.name })
    }

    /** The editor lists the cameras as rows; two tapped and saved make a new layout of those two, in tap order. */
    @Test
    fun camerasTickedInTheEditorAreSavedAsANewLayout() {
        session.await { session.cameras.awaitServers() }
        reload()
        val editor = Robolectric.buildActivity(EditLayoutController::class.java).setup().get()
        val list = editor.findViewById<ListView>(R.id.list)
        shadowOf(list).populateItems()
        list.getChildAt(1).performClick()
        list.getChildAt(0).performClick()
        editor.findViewById<View>(R.id.save_button).performClick()
        AppCloud.awaitTrue { editor.isFinishing.takeIf { it } }
        reload()
        val created = layouts.layouts.last()
        val rows = session.cameras.cameraMap.entryList.map { CameraId.parse(it.key).toString() }
        assertEquals(listOf(rows[1], rows[0]), layouts.getCameraIds(created.id).map { it.toString() })
        api5.deleteCameraLayout(created.id).execute()
    }

    /** The editor's list reports a camera ticked past the most a layout holds; the editor warns of the limit. */
    @Test
    fun cameraTickedPastTheLayoutLimitWarns() {
        val editor = Robolectric.buildActivity(EditLayoutController::class.java).setup().get()
        editor.onMaxSelectionReached()
        shadowOf(Looper.getMainLooper()).idle()
        val warning = editor.getString(R.string.camera_layout_max_selection)
        assertTrue(editor.window.decorView.all().any { it is TextView && it.text.toString() == warning })
    }

    /** A log-out clears the layouts, each time: the next account in the process sees none of them. */
    @Test
    fun logoutClearsTheLayoutsEveryTime() {
        val auth: AuthController = GlobalContext.get().get()
        repeat(2) { round ->
            if (round > 0) AppCloud.signIn()
            reload()
            assertFalse(layouts.isUnset)
            auth.logout()
            AppCloud.awaitTrue { auth.logoutLiveData.value.value?.takeIf { it } }
            assertTrue("log-out $round", layouts.isUnset)
        }
    }
}
