package com.zentarix.client.ui.settings

import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import com.zentarix.client.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sounds.NotificationSounds

/**
 * Job 44: the notification sound picker's list marks the picked row, and the picked sound is what
 * gets stored for the event type (as NotificationSoundsController saves it on back); a row
 * without a uri goes back to the default sound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationSoundListTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun pickedSoundIsMarkedAndStoredForItsEventType() {
        val chime = Uri.parse("content://media/internal/audio/media/12")
        val adapter = SoundListAdapter(
            listOf(Pair(Uri.parse("content://settings/system/notification_sound"), "Default"), Pair(chime, "Chime")),
            context
        )
        adapter.setSelectedPosition(1)
        val parent = FrameLayout(context)
        val icons = (0 until adapter.count).map { adapter.getView(it, null, parent).findViewById<View>(ViewIds.icon).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), icons)

        NotificationSounds.saveSound(context, adapter.selectedItem.first.toString(), 3)
        assertEquals(chime.toString(), NotificationSounds.getEventSounds(context).get(3))
        assertEquals(chime.toString(), NotificationSounds.getSoundUri(context, 3))

        NotificationSounds.saveSound(context, null, 3)
        assertNull(NotificationSounds.getSoundUri(context, 3))
        assertNull(adapter.getItem(5))
    }
}
