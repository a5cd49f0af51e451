package voice

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import net.ralmero.applyTlsConfig
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException
import logging.Logger
import util.OpusEncoder
import app.ext2.awaitResponse

/**
 * Voice message recorder
 *
 * This class implements voice recording together with Opus encoding and uploading to a server.
 *
 * Voice recording can be in one of supported modes:
 * - MESSAGE - limit recording by 15 seconds
 * - REALTIME - do not limit recording's duration
 *
 */
class VoiceMessageRecorder private constructor(
    /**
     * Recording mode
     */
    private val mode: Mode,

    /**
     * An instance of AudioRecord class used to read audio data
     */
    private val record: AudioRecord,

    /**
     * Opus frame size, in samples per channel, for every recorded block of data got from AudioRecord
     */
    private val frameSize: Int,

    /**
     * Logger
     */
    private val logger: Logger) {

    /**
     * Voice recording mode
     *
     * MESSAGE limits recording by 15 seconds.
     * REALTIME does not limit recording.
     *
     */
    enum class Mode {
        MESSAGE, REALTIME
    }

    companion object {
        private val SUPPORTED_SAMPLE_RATES = setOf(8000, 12000, 16000, 24000, 48000)
        
        /**
         * Creates a voice recorder instance
         *
         * @param mode recording mode
         * @param sampleRate sampling rate, in Hz
         * @param channelCount number of audio channels
         * @param frameSize Opus frame size recording parameter
         * @param logger Logger object
         * @return VoiceMessageRecorder instance
         */
        fun create(mode: Mode, sampleRate: Int, channelCount: Int, frameSize: Int, logger: Logger): VoiceMessageRecorder {
            return VoiceMessageRecorder(mode, createAudioRecord(sampleRate, channelCount), frameSize, logger)
        }

        private fun createAudioRecord(sampleRate: Int, channelCount: Int): AudioRecord {
            require(SUPPORTED_SAMPLE_RATES.contains(sampleRate)) { "sampleRate should be one of $SUPPORTED_SAMPLE_RATES but was $sampleRate" }

            val channelConfig = when (channelCount) {
                1 -> AudioFormat.CHANNEL_IN_MONO
                2 -> AudioFormat.CHANNEL_IN_STEREO
                else -> throw IllegalArgumentException("channelCount should be 1 or 2 but was $channelCount")
            }

            val bufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
            // getMinBufferSize reports failure as negative error codes instead of throwing.
            check(bufSize != AudioRecord.ERROR_BAD_VALUE) { "Recording parameters are not supported by the hardware" }
            check(bufSize != AudioRecord.ERROR) { "Unable to query the hardware for input properties" }

            // Using a buffer 80 times larger than the minimum
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufSize * 80)

            // The constructor does not throw on bad parameters, so the state has to be checked.
            check(record.state == AudioRecord.STATE_INITIALIZED) { "Cannot create AudioRecord" }

            return record
        }
    }

    /**
     * Get maximum recording length, in seconds
     */
    val maxDuration: Int
        get() = when (mode) {
            Mode.MESSAGE -> 15
            // Int.MAX_VALUE is never reached by recordedTime, so REALTIME never stops on duration.
            Mode.REALTIME -> Int.MAX_VALUE
        }

    /**
     * Check if recording is in message mode recording
     *
     * Voice recording is limited by a reasonable amount of time for a voice message only if it is performed in the message mode.
     *
     * @return true if we are recording to send a voice message
     */
    val isMessageMode: Boolean
        get() = maxDuration < Int.MAX_VALUE

    private object Dispatchers {
        /**
         * Dispatcher for encoding audio data to the Opus
         *
         * We define sequential Dispatcher to make Opus encoding in one thread.
         */
        val encodeDispatcher = kotlinx.coroutines.Dispatchers.IO.limitedParallelism(1)

        /**
         * Dispatcher for uploading frames
         *
         * We define sequential Dispatcher to send frames in one thread.
         */
        val uploadDispatcher = kotlinx.coroutines.Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Start recording
     */
    fun start() {
        // Repeated calls are ignored, so the listener is notified only on a real state change.
        if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            return
        }

        logger.log("Start recording")

        record.startRecording()
        listener?.onStart()
    }

    /**
     * Stop recording
     */
    fun stop() {
        if (record.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            return
        }

        logger.log("Stop recording")

        record.stop()
        listener?.onStop()
    }

    /**
     * Release audio record instance
     */
    fun release() {
        record.release()
    }

    /**
     * Recorder events listener
     *
     * A client of the recorder can be notified on recording state change by specifying an object implementing these interface methods.
     */
    abstract class Listener {
        /**
         * Called after recording started
         */
        open fun onStart() {}

        /**
         * Called after recording finished
         */
        open fun onStop() {}
    }

    private var listener: Listener? = null

    /**
     * Override listener used to get recorder's events
     *
     * @param listener object implementing VoiceMessageRecorder.Listener interface methods
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Read buffer with PCM recorded data from AudioRecord
     *
     * @param audioRecord An object used for recording
     * @param frameData buffer to read data into
     * @return true if the buffer was filled with recorded data
     */
    private fun readFrame(audioRecord: AudioRecord, frameData: ByteArray): Boolean {
        var offset = 0
        do {
            val read = audioRecord.read(frameData, offset, frameData.size - offset)
            if (read < 0) {
                // Recording error
                return false
            }
            offset += read
        } while (read > 0 && offset < frameData.size)

        // A short final read is padded with zeros so the encoder always gets a full frame; a read
        // of nothing leaves offset at 0 and reports no frame.
        if (offset > 0 && offset < frameData.size) {
            // Pad a partial reading with silence up to the full frame
            frameData.fill(0, offset)
            offset = frameData.size
        }

        return offset == frameData.size
    }

    /**
     * Send audio recording to server
     *
     * @param url the address for uploading
     * @param frames a channel receiving encoded audio frames
     */
    private suspend fun sendFrames(url: String, frames: ReceiveChannel<ByteArray>) {
        withContext(Dispatchers.uploadDispatcher) {
            val requestBody = object : RequestBody() {
                override fun contentType(): MediaType? = null

                // writeTo is a blocking callback, while iterating the channel suspends, so the
                // loop runs under runBlocking until frames is closed.
                override fun writeTo(sink: BufferedSink) = runBlocking {
                    for (chunk in frames) {
                        logger.log("Send chunk of ${chunk.size} bytes")

                        sink.write(chunk)
                        sink.flush()
                    }
                }
            }

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val response = httpClient.newCall(request).awaitResponse()
            response.use {
                // A failed response throws, which fails the scope and cancels the recording loop.
                check(it.isSuccessful) { "Unsuccessful response" }
            }
        }
    }

    /**
     * A handler for raw audio recording progress
     */
    fun interface ProgressListener {
        fun onProgress(progress: Int)
    }

    private val httpClient: OkHttpClient = OkHttpClient.Builder().applyTlsConfig().build()

    /**
     * Record and upload voice message
     *
     * Job starts recording, encodes received audio data to the Opus audio format and uploads these data to the url.
     *
     * @param url the address for uploading
     * @param progressListener a listener that receives event indicating increasing in recording's progress
     */
    suspend fun sendRecording(url: String, progressListener: ProgressListener) {
        coroutineScope {
            // Unlimited capacity keeps encoding from ever waiting on a slow upload, at the
            // cost of queued frames growing in memory.
            val frames = Channel<ByteArray>(Channel.UNLIMITED)
            try {
                start()
                // The upload is started first so the request streams frames as they are encoded.
                launch(Dispatchers.uploadDispatcher) {
                    sendFrames(url, frames)
                }

                var totalRecorded = 0

                // Conflation keeps only the latest value, and distinctUntilChanged below calls the
                // listener once per new second.
                val progress = Channel<Int>(Channel.CONFLATED)
                launch {
                    progress.consumeAsFlow().distinctUntilChanged().collect {
                        progressListener.onProgress(it)
                    }
                }

                withContext(Dispatchers.encodeDispatcher) {
                    // One frame of 16-bit PCM is two bytes per sample per channel, e.g. frameSize
                    // 960 in stereo gives 3840 bytes.
                    val buf = ByteArray(frameSize * (record.channelCount * 2))
                    // 1275 bytes is the largest a single Opus frame can encode to.
                    val encoded = ByteArray(1275)

                    progress.send(totalRecorded)

                    OpusEncoder(record.sampleRate, record.channelCount).use {
                        while (isActive && readFrame(record, buf)) {
                            val encodedSize = it.encode(buf, encoded)

                            check(encodedSize > 0) { "Unable to encode Opus frame, error code $encodedSize" }
                            logger.log("Encoded $encodedSize bytes from ${buf.size} bytes of raw audio")

                            // The encode buffer is reused for every frame, so each queued frame
                            // gets its own copy; otherwise frames still waiting for upload would
                            // be overwritten by later ones.
                            frames.send(encoded.copyOf(encodedSize))

                            totalRecorded += buf.size

                            // Whole seconds by integer division, e.g. 48000 Hz stereo gives 192000
                            // bytes per second, so 191999 bytes still reports 0.
                            val recordedTime = totalRecorded / (record.sampleRate * record.channelCount * 2)
                            progress.send(recordedTime)

                            // Checked after the frame is queued, so the frame that reaches the
                            // limit is still uploaded.
                            if (recordedTime >= maxDuration) {
                                break
                            }
                        }
                    }

                    // Closing both channels ends the collector and the upload loop in writeTo, so
                    // the request body completes and coroutineScope can return; without it
                    // sendRecording would never finish.
                    progress.close()
                    frames.close()
                }
            } catch (e: Throwable) {
                // Ends the upload loop in writeTo with an error, so the request fails instead of
                // waiting for frames that will never come.
                frames.close(IOException("Recording ended abnormally", e))
                throw e
            } finally {
                // Runs on error and cancellation too, so the microphone is always stopped.
                stop()
            }
        }
    }

}
