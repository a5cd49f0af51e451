package com.zentarix.client.ui.facerecognition

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FaceItemBinding
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zentarix.client.ViewIds2
import com.zentarix.client.services.firebase.fcm.FcmMessagingService
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.archive.AuthController
import com.getoco.cloudclient.R
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.player.PlayerController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.zentarix.client.utility.settings.FacesSettings
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Face-recognition connection requests: the faces screen of a user without face
 * recognition shows its landing, whose button opens the connection request form; the form sends
 * the contact the user left to the cloud as the signed-in user and moves on to its success screen;
 * a contact that fails the checks is not sent, and without a session the send ends in an error.
 * Face pushes: a face-recognized push is stored and listed as a row on the known faces tab of a
 * subscribed user; a tapped row shows its details, whose button opens the recording in the player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class FacesConnectionRequestTest : AppCloudTest() {
    private lateinit var nav: NavController

    /** The faces screen as the app opens it, on to the request form as the landing's button goes. */
    private fun openForm(): Pair<FacesFeedbackViewModel, EditText> {
        val faces = Robolectric.buildActivity(FacesActivity::class.java).setup().get()
        nav = faces.findNavController(R.id.nav_host_fragment)
        AppCloud.awaitTrue { nav.currentDestination?.takeIf { it.id == R.id.facesLandingFirstScreen } }
        nav.navigate(R.id.action_facesLandingFirstScreen_to_facesConnectionRequestScreen)
        val send = AppCloud.awaitTrue { faces.findViewById<EditText>(R.id.lastInput) }
        val form = ViewModelProvider(faces)[FacesFeedbackViewModel::class.java].apply {
            name.value = "Ann Lee"
            phone.value = "+1 555 0100"
            email.value = "ann@example.com"
        }
        return form to send
    }

    @Test
    fun checkedContactReachesTheCloud() {
        AppCloud.signIn()
        val (form, send) = openForm()
        form.email.value = "ann-at-example"
        form.phone.value = "12"
        send.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(listOf(false, true, true), listOf(form.nameError.value, form.phoneError.value, form.emailError.value))
        assertEquals(false, form.state.loading.value)

        form.email.value = "ann@example.com"
        form.phone.value = "+1 555 0100"
        send.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(true, form.state.loading.value)
        AppCloud.awaitTrue { nav.currentDestination?.takeIf { it.id == R.id.facesFeedbackSendSuccessScreen } }
        assertNull(form.state.error.value)
        // Leaving the form forgets the success, so coming back does not report it again.
        assertEquals(false, form.state.success.value)
    }

    @Test
    fun withoutSessionTheRequestFails() {
        AppCloud.signIn()
        val (form, send) = openForm()
        // The session ends while the form is open.
        val auth = GlobalContext.get().get<AuthController>()
        auth.logout()
        AppCloud.awaitTrue { auth.logoutLiveData.value.value?.takeIf { it } }
        send.onEditorAction(EditorInfo.IME_ACTION_SEND)
        AppCloud.awaitTrue { form.state.loading.value?.takeIf { !it } }
        assertNotNull(form.state.error.value)
        assertEquals(false, form.state.success.value)
        assertEquals(R.id.facesConnectionRequestScreen, nav.currentDestination!!.id)
    }

    @Test
    fun facePushIsListedInKnownFacesAndOpensItsRecording() {
        // The account subscribes to face galleries and has the faces option on: the events tab shows its known faces.
        val subs = server.store().javaClass.getDeclaredField("faceSubscriptions").apply { isAccessible = true }.get(server.store()) as JsonArray
        subs.add(JsonObject().apply { addProperty("id", "fs-1"); addProperty("owner", "1001") })
        val users = server.store().javaClass.getDeclaredField("users").apply { isAccessible = true }.get(server.store()) as JsonArray
        val options = users[0].asJsonObject.getAsJsonObject("profile").getAsJsonObject("options")
        options.addProperty("mobile_apps>android>faces>enabled", true)
        try { knownFaces() } finally { subs.remove(subs.size() - 1); options.remove("mobile_apps>android>faces>enabled") } // the cloud serves the class's other tests
    }

    private fun knownFaces() {
        val user = AppCloud.signIn().accessToken!!.ownerId.toString()
        AppCloud.awaitTrue { GlobalContext.get().get<FacesSettings>().isConnected().takeIf { it } }
        val push = RemoteMessage.Builder().setData(mapOf("user" to user, "type" to "face-recognized", "event_id" to "fe-1",
            "timestamp" to "${System.currentTimeMillis()}", "camera_id" to "srvhome01:1", "camera_name" to "Porch",
            "person_info" to """{"id":"p1","name":"Ann Lee"}""", "gallery_info" to """{"id":"g1","name":"Family","color":"#00AA00"}""")).build()
        FirebaseMessagingService.deliver(Robolectric.setupService(FcmMessagingService::class.java), push)

        val dao = GlobalContext.get().get<JalnoTroDatabase>().jalnoTroDao()
        val stored = AppCloud.awaitTrue { runBlocking { dao.findById("fe-1") } }
        assertEquals(listOf("Ann Lee", "Family", "Porch"), listOf(stored.personName, stored.galleryName, stored.cameraName))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.badgeItem
        AppCloud.awaitTrue { main.findViewById<TabLayout>(ViewIds2.eventTabs)?.getTabAt(1) }.select()
        val list = AppCloud.awaitTrue { main.findViewById<RecyclerView>(ViewIds2.facesList)?.takeIf { it.isShown } }
        val row = AppCloud.awaitTrue { list.findViewHolderForAdapterPosition(0) }
        val item = FaceItemBinding.bind(row.itemView)
        assertEquals(listOf("Ann Lee", "Family", "Porch"), listOf(item.nameText, item.listLabelName, item.cameraName).map { it.text.toString() })
        // Name, gallery, camera and time each on a line of their own, not drawn over each other.
        val tops = listOf(item.nameText, item.listLabelName, item.cameraName, item.timeText).map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertEquals(tops.sorted().distinct(), tops)

        // Tapped, the row's details offer its recording, which opens in the player.
        row.itemView.performClick()
        val watch = AppCloud.awaitTrue { ShadowDialog.getLatestDialog()?.findViewById<Button>(ViewIds2.watchRecordButton)?.takeIf { it.isShown } }
        assertEquals(main.getString(R.string.faces_watch_record), watch.text.toString())
        watch.performClick()
        assertEquals(PlayerController::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
