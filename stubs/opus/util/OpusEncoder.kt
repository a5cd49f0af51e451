// Stand-in for the native Opus encoder (libopus through JNI; no Java Opus encoder is served for this
// build). It compresses nothing: each frame of 16-bit little-endian PCM is packed as 8-bit samples
// (the high byte of each sample, every n-th sample when the frame wouldn't fit), so push-to-talk
// records, "encodes" and uploads real bytes from the microphone.
package util

import java.io.Closeable

class OpusEncoder(val sampleRate: Int, val channels: Int) : Closeable {
    private var closed = false

    /** Packs one PCM frame into [out]; returns the bytes written, or -1 (bad argument) as libopus does. */
    fun encode(pcm: ByteArray, out: ByteArray): Int {
        val samples = pcm.size / 2
        if (closed || samples == 0 || pcm.size % (2 * channels) != 0 || out.isEmpty()) return -1
        val step = (samples + out.size - 1) / out.size
        var written = 0
        var i = 0
        while (i < samples) {
            out[written++] = pcm[i * 2 + 1]
            i += step
        }
        return written
    }

    override fun close() {
        closed = true
    }
}
