/*
 * Plays a local stream URL through the VLC player SDK under Robolectric and checks buffering, the
 * video layout, the wake lock and a snapshot. The listeners and the video attachment are set up
 * before setSource, so the events that playback posts are caught when the main looper is idled.
 * Stopping releases the wake lock only after the looper runs again.
 */
package com.zentarix.sdk.player.vlc

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPowerManager
import java.io.File
import java.time.Duration

/**
 * Live video path of the player: the VLC player SDK opens a stream URL on the libVLC
 * stand-in, reports buffering and the video layout, and takes a snapshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VlcPlayerTest {

    @Test
    fun playsStreamReportsLayoutAndTakesSnapshot() {
        val app = RuntimeEnvironment.getApplication()
        // getManager throws until the SDK has been initialized. Catching that lets the test reuse
        // a manager that already exists in the process.
        val manager = try {
            ZentarixVlcPlayerSdk.getManager()
        } catch (e: IllegalStateException) {
            ZentarixVlcPlayerSdk.initializeDefault(app)
            ZentarixVlcPlayerSdk.getManager()
        }
        val layout = VlcVideoLayout(app, VideoSurfaceType.SURFACE)
        val player = manager.createPlayer(app, layout)
        assertTrue(manager.isOwnedBy(app))

        // -1 means no buffering event arrived yet, so reading 100 proves that the listener was
        // called.
        var buffering = -1f
        var surfaceReady = false
        player.setPlayerEventListener { _, percent -> buffering = percent }
        layout.setSurfaceReadyListener { surfaceReady = true }
        layout.attachVideo()
        player.setSource("http://127.0.0.1:18080/streams/cam1/live")
        // Runs everything the player posted to the main looper, which delivers the buffering,
        // surface and layout events.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(100f, buffering)
        assertTrue(player.isPlaying)
        assertTrue(surfaceReady)
        assertTrue(layout.isVideoReady)
        assertEquals(1280, layout.videoWidth)
        // playing keeps the device awake, past a moment, until the player stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The lock is checked one simulated second into playback.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)

        val snapshot = File(app.cacheDir, "snapshot.png")
        assertTrue(player.takeSnapshot(snapshot.path, 0, 0))
        // A file of non-zero length shows that the snapshot actually wrote an image.
        assertTrue(snapshot.length() > 0)

        player.stop()
        assertFalse(player.isPlaying)
        // The release of the lock runs only once the looper is idled after stop.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(wakeLock.isHeld)
        player.dispose()
    }
}
