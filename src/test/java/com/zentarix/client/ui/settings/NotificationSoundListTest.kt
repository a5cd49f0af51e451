/*
 * Before the app's own start, ChimeDeviceApp puts a media provider in place, so the sound list the
 * app loads at start holds one internal sound. The test then goes through the event list, opens
 * the sound picker from the alarm row, picks a sound and leaves with back. The picker's result is
 * handed to the event list with receiveResult, because both activities are built separately. Last,
 * it reads the stored URI for event type 3 and the row's description.
 */
package com.zentarix.client.ui.settings

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.ListView
import android.widget.TextView
import com.zentarix.client.AppCloudTest
import com.zentarix.client.ViewIds
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import sounds.NotificationSounds

/** The App on a device whose media store holds one notification sound, "Chime" (id 12). */
class ChimeDeviceApp : StartTestApp() {
    /**
     * Only the internal audio URI gets a row. Any other URI gets an empty cursor that still has
     * the requested columns.
     */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // Each requested column gets 12 if it is "_id" and "Chime" otherwise. For example,
                // projection [_id, title] becomes the row [12, "Chime"]. A null projection would
                // throw here.
                if (uri == MediaStore.Audio.Media.INTERNAL_CONTENT_URI) addRow(projection!!.map { if (it == "_id") 12 else "Chime" })
            }
        /**
         * Writes do nothing: insert returns null, and delete and update report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    override fun onCreate() {
        // This must run before super.onCreate, because the app reads the device's sounds during
        // start. attachInfo gives the provider the "media" authority it answers to.
        ShadowContentResolver.registerProviderInternal("media", Media().apply { attachInfo(this@ChimeDeviceApp, ProviderInfo().apply { authority = "media" }) })
        super.onCreate()
    }
}

/**
 * The notification sounds screen opens the sound picker of an event type, lists the
 * device's sounds the App loaded at start; the picked one is stored for that type on back and listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ChimeDeviceApp::class)
class NotificationSoundListTest : AppCloudTest() {
    @Test
    fun pickedSoundIsStoredForItsEventTypeAndListed() {
        val events = Robolectric.buildActivity(SelectNotificationEventController::class.java).setup().get()
        val list = events.findViewById<ListView>(ViewIds.listview)
        // The fourth row is the alarm (event type 3).
        list.adapter.getView(3, null, list).performClick()
        // The intent the alarm row started for a result. The picker is built from it, and the
        // result is delivered back against it.
        val picker = shadowOf(events).nextStartedActivityForResult
        val sounds = Robolectric.buildActivity(NotificationSoundsController::class.java, picker.intent).setup().get()
        // This picks list position 1. The check below, for the URI with id 12, shows that this row
        // is Chime.
        sounds.findViewById<ListView>(ViewIds.listview).performItemClick(null, 1, 1)
        // The pick is stored when the picker is left with back, and back also sets RESULT_OK.
        sounds.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(sounds).resultCode)
        shadowOf(events).receiveResult(picker.intent, Activity.RESULT_OK, null)

        // The internal audio media URI with Chime's id 12 appended.
        assertEquals("content://media/internal/audio/media/12", NotificationSounds.getSoundUri(events, 3))
        // The row is built again after the result, so its description shows the stored sound's
        // name.
        assertEquals("Chime", list.adapter.getView(3, null, list).findViewById<TextView>(ViewIds.description).text.toString())
    }
}
