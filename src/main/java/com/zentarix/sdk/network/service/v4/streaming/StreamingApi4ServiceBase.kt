/*
 * Declares Retrofit endpoints for FLV streams, PTZ movement and camera plugins (IR LED, LED
 * switch, motion and sound detectors, microphone sensitivity, air sensors and lullaby). Every
 * endpoint identifies its target with the server and camera query parameters. The plugins share
 * one pattern: GET on a path reads state, POST on the same path sets or enables it, and DELETE,
 * where present, disables it. Enum and model arguments become query strings through Retrofit's
 * parameter conversion.
 */
package com.zentarix.sdk.network.service.v4.streaming

import com.zentarix.sdk.network.data.v4.sensor.AirSensors
import com.zentarix.sdk.network.data.v4.sensor.IrLed
import com.zentarix.sdk.network.data.v4.sensor.Led
import com.zentarix.sdk.network.data.v4.sensor.Lullaby
import com.zentarix.sdk.network.data.v4.sensor.LullabySong
import com.zentarix.sdk.network.data.v4.sensor.MotionDetector
import com.zentarix.sdk.network.data.v4.sensor.MotionDetectorSensitivity
import com.zentarix.sdk.network.data.v4.sensor.SoundDetector
import com.zentarix.sdk.network.data.v4.sensor.SoundDetectorSensitivity
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.networkcall.NetworkCall
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Base version of API v4 streaming service.
 */
interface StreamingApi4ServiceBase {

    @GET("/flv/{mode}")
    fun getStream(
        @Path("mode") mode: String,
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int,
        @Query("startTime") startTimeInSeconds: Int?,
        @Query("endTime") endTimeInSeconds: Int?,
        @Query("speed") playbackRate: Int?,
        @Query("vcodec") videoCodec: String,
        @Query("acodec") audioCodec: String,
        @Query("q") imageQuality: ImageQuality,
        @Query("sessionId") sessionId: String
    ): NetworkCall<ResponseBody>

    /**
     * This uses GET even though it drives the camera. relativeZoom is dropped from the query when
     * null, while move is always sent.
     */
    @GET("/ptz")
    fun moveCamera(
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int,
        @Query("rzoom") relativeZoom: Int?,
        @Query("move") moveDirection: String
    ): NetworkCall<Void?>

    @GET("/plugin/ir_led")
    fun getIrLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<IrLed>

    /**
     * The IrLed value itself goes into the state query parameter and is converted to text by
     * Retrofit, whereas the LED setter below takes a plain String.
     */
    @POST("/plugin/ir_led")
    fun setIrLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("state") value: IrLed
    ): NetworkCall<Void?>

    @GET("/plugin/led_switch")
    fun getLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Led>

    @POST("/plugin/led_switch")
    fun setLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("state") ledState: String
    ): NetworkCall<Void?>

    @GET("/plugin/motion_detector")
    fun getMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<MotionDetector>

    /**
     * All five values are non-null, so each is always sent as its own query parameter.
     */
    @POST("/plugin/motion_detector")
    fun setMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("x") x: Int,
        @Query("y") y: Int,
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("sensitivity") sensitivity: MotionDetectorSensitivity
    ): NetworkCall<Void?>

    /**
     * DELETE on the same path as the getter and setter turns the detector off, and no body is
     * read.
     */
    @DELETE("/plugin/motion_detector")
    fun disableMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void?>

    /**
     * The sensitivity comes back as a bare Int body rather than a model, and it is written back
     * through the sens parameter below.
     */
    @GET("/plugin/mic_sensitivity")
    fun getMicrophoneSensitivity(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Int>

    @POST("/plugin/mic_sensitivity")
    fun setMicrophoneSensitivity(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("sens") sensitivity: Int
    ): NetworkCall<Void?>

    @GET("/plugin/sound_detector")
    fun getSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<SoundDetector>

    @POST("/plugin/sound_detector")
    fun setSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("sensitivity") sensitivity: SoundDetectorSensitivity
    ): NetworkCall<Void?>

    @DELETE("/plugin/sound_detector")
    fun disableSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void?>

    @GET("/plugin/sensors")
    fun getAirSensors(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<AirSensors>

    /**
     * Both bounds are always sent, and alerts are turned off separately through the DELETE below.
     */
    @POST("/plugin/sensors")
    fun enableAirSensorsAlerts(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("lower") lower: Int,
        @Query("upper") upper: Int
    ): NetworkCall<Void?>

    @DELETE("/plugin/sensors")
    fun disableAirSensorsAlerts(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void?>

    @GET("/plugin/lullaby")
    fun getLullaby(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Lullaby>

    /**
     * The LullabySong value is sent as the song parameter, and volume is a plain Int with no range
     * enforced here.
     */
    @POST("/plugin/lullaby")
    fun enableLullaby(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("song") songIndex: LullabySong,
        @Query("volume") volume: Int
    ): NetworkCall<Void?>

    @DELETE("/plugin/lullaby")
    fun disableLullaby(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void?>
}
