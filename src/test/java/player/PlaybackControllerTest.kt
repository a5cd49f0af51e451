/*
 * Checks that the archive speed spinner follows the speed the player reports for a fragment when
 * it is below the speed that was asked for. PlaybackController gets the requested speed from the
 * spinner and passes each record to a callback, which here stores it and binds it back to the
 * spinner. The test calls onFragmentChanged itself, so no stream is played.
 */
package player

import android.app.Application
import android.widget.Button
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinner
import com.zentarix.sdk.player.vlc.VideoSurfaceType
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Archive playback speed: the speed picked in the player's spinner is asked for, and when
 * the archive fragment plays slower, the spinner follows the speed the server gives.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackControllerTest {

    @Test
    fun fragmentSpeedBelowRequestedLimitsSpinner() {
        val app = RuntimeEnvironment.getApplication()
        val button = Button(app)
        // The spinner writes its label into the button it is given.
        val spinner = ArchiveSpeedSpinner(app, button)
        spinner.setSpeed(4)
        assertEquals(4, spinner.getSelectedSpeed())
        assertEquals("4x", button.text.toString())

        // Same lazy setup as the player test: initialize only if getManager throws.
        val manager = try {
            ZentarixVlcPlayerSdk.getManager()
        } catch (e: IllegalStateException) {
            ZentarixVlcPlayerSdk.initializeDefault(app)
            ZentarixVlcPlayerSdk.getManager()
        }
        val player = manager.createPlayer(app, VlcVideoLayout(app, VideoSurfaceType.SURFACE))

        val records = mutableListOf<PlaybackController.Record>()
        // The requested speed is read from the spinner, so it is 4.
        val controller = PlaybackController(spinner.getSelectedSpeed()) { record ->
            records += record
            spinner.bindRecord(record)
        }
        player.setFragmentListener(controller)
        // A fragment speed of 2 is reported, which is below the requested 4.
        controller.onFragmentChanged(player, 1_700_000_000_000L, 60_000L, 2f)

        // One record for the single fragment change, carrying both speeds.
        assertEquals(1, records.size)
        assertEquals(2, records[0].actualSpeed)
        assertEquals(4, records[0].requestedSpeed)
        // bindRecord moved the spinner from 4 to the actual speed of 2.
        assertEquals(2, spinner.getSelectedSpeed())
        player.dispose()
    }
}
