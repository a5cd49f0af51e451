package com.zentarix.client.ui.player

import com.zentarix.client.AppCloudTest
import android.Manifest
import android.view.View
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/**
 * The player's talk button opens push-to-talk; the app asks the cloud for the camera's voice
 * channel, records the microphone, encodes it (util.OpusEncoder) and uploads it to the channel's URL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PushToTalkTest : AppCloudTest() {
    @Test
    fun talkButtonUploadsMicrophoneAudioToTheCamera() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone hears a steady tone: every 16-bit little-endian sample is 0x2A00.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    for (i in 0 until size) data[offset + i] = if (i % 2 == 0) 0 else 0x2A
                    return size
                }
            }
        }
        val player = PlayerTestScreen.openLive(app, "srvhome01:1")

        AppCloud.awaitTrue { player.findViewById<View>(R.id.exportButton3).takeIf { it.visibility == View.VISIBLE } }.performClick()

        // A message stops at 15 s: 8 kHz mono in frames of 480 samples, 480 bytes each once encoded.
        val audio = AppCloud.awaitTrue(20_000) { server.store().voiceMessages("srvhome01:1").firstOrNull() }
        assertEquals(15 * 8000, audio.size)
        assertTrue(audio.all { it == 0x2A.toByte() })
        AppCloud.awaitTrue { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.push_to_talk_sent) } }
    }
}
