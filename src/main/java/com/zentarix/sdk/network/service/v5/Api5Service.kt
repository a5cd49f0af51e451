package com.zentarix.sdk.network.service.v5

import com.zentarix.sdk.network.data.v5.CameraLayout
import com.zentarix.sdk.network.data.v5.CameraLayoutItem
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.data.v5.ConnectServerToWifiRequest
import com.zentarix.sdk.network.data.v5.FindServersRequest
import com.zentarix.sdk.network.data.v5.GetCameraLayoutsRequest
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.PluginDisableRequest
import com.zentarix.sdk.network.data.v5.PluginUpdateRequest
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.data.v5.PtzMoveDirection
import com.zentarix.sdk.network.data.v5.PtzOptionsRequestBody
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigRequest
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigResponse
import com.zentarix.sdk.network.data.v5.UpdateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.data.v5.WifiProtection
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.CreateTwoFaMethodRequest
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.notificationsettings.FindOneNotificationSettingsRequestBody
import com.zentarix.sdk.network.data.v5.GenericVendor
import com.zentarix.sdk.network.data.v5.GenericVendorRequestBody
import com.zentarix.sdk.network.data.v5.VendorResponseBody
import com.zentarix.sdk.network.data.v5.notificationsettings.ChannelSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.EventTypeSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsBody
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.api.Api5AuthorizationInterceptor
import com.zentarix.sdk.network.service.v5.api.Api5ServiceBase
import com.zentarix.sdk.network.service.v5.api.binary.Api5BinaryServiceBase
import com.zentarix.sdk.network.data.v5.DeleteUserRequest
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventsSubscription
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.data.v5.TimeInterval
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.data.v5.GetCameraPermissionsRequest
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.delay
import logging.Logger

/**
 * The API v5 service of the signed-in user: every call of [Api5ServiceBase] and
 * [Api5BinaryServiceBase], plus the calls built on them (camera settings, plugins, power, PTZ,
 * layouts, projections and signed stream URLs).
 */
class Api5Service private constructor(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger,
    private val base: Api5ServiceBase,
    private val binary: Api5BinaryServiceBase,
) : Api5ServiceBase by base, Api5BinaryServiceBase by binary {

    constructor(zentarixNetworkSdk: ZentarixNetworkSdk, @Suppress("UNUSED_PARAMETER") accessToken: AccessToken, log: Logger) : this(
        zentarixNetworkSdk,
        log,
        zentarixNetworkSdk.serviceBuilder().withAuthorization().build(Api5ServiceBase::class.java),
        zentarixNetworkSdk.serviceBuilder().withAuthorization().buildBinary(Api5BinaryServiceBase::class.java),
    )

    /** Adds the token and signature to a stream URL that the player opens itself. */
    private val urlSigner = Api5AuthorizationInterceptor(zentarixNetworkSdk.isRequestSigningEnabled()) {
        zentarixNetworkSdk.accessToken
    }

    /** The signed-in user's id (the access token's owner); 0 before sign-in. */
    private val currentUserId: Long get() = zentarixNetworkSdk.accessToken?.ownerId ?: 0L

    //region user
    /** The signed-in user as JSON text, with only [fields] (all fields when null). */
    @JvmOverloads
    fun getRawUser(fields: Map<String, Any>? = null): NetworkCall<String> =
        base.getUserWithProjection(currentUserId, Projection(fields))

    /** Deletes the signed-in user's account; [internal]: asked for from within the app. */
    fun deleteUser(internal: Boolean): NetworkCall<Unit> =
        base.deleteUser(currentUserId, DeleteUserRequest(internal = internal))

    /** The signed-in user's face-event subscriptions, at most [limit] of them. */
    fun findFaceEventsSubscription(limit: Int, ownerId: String?): NetworkCall<List<FaceEventsSubscription>> =
        base.findFaceEventsSubscription(FindFaceEventsSubscriptionRequest(limit = limit, ownerId = ownerId))

    /** The camera's archive records from [start] to [end]. */
    fun getArchiveRecords(cameraId: String, start: Date, end: Date): NetworkCall<ArchiveRecordsList> =
        base.getArchiveRecords(cameraId, TimeInterval(start.time / 1000, end.time / 1000))

    /** The grants of [cameraId]; [mineOnly]: only those to the signed-in user. */
    fun getCameraPermissions(cameraId: String, mineOnly: Boolean): NetworkCall<List<PermissionGrant>> =
        base.getCameraPermissions(
            GetCameraPermissionsRequest(cameraId = cameraId),
            if (mineOnly) zentarixNetworkSdk.accessToken?.ownerId?.toString() else null,
        )
    //endregion

    //region layouts
    fun getCameraLayouts(): NetworkCall<List<CameraLayout>> = base.getCameraLayouts(GetCameraLayoutsRequest())

    /** Changes the given parts of a layout; null parts stay as they are. */
    fun updateCameraLayout(
        layoutId: String,
        items: List<CameraLayoutItem>?,
        name: String?,
        columns: Int?,
        rows: Int?,
    ): NetworkCall<Void> = base.updateCameraLayout(layoutId, UpdateCameraLayoutRequest(name, items, columns, rows))
    //endregion

    //region servers
    fun connectServerToWifi(
        serverId: String,
        ssid: String,
        password: String?,
        protection: WifiProtection?,
    ): NetworkCall<Void> = base.connectServerToWifi(serverId, ConnectServerToWifiRequest(ssid, password, protection))

    /** The server as JSON text, with only [fields] (all fields when null). */
    @JvmOverloads
    fun getRawServer(serverId: String, fields: Map<String, Any>? = null): NetworkCall<String> =
        base.getServerWithProjection(serverId, Projection(fields))

    @JvmOverloads
    fun getRawServerList(fields: Map<String, Any>? = null): NetworkCall<String> =
        base.getServerListWithProjection(FindServersRequest(projection = Projection(fields)))

    @JvmOverloads
    fun getRawCamera(cameraId: String, fields: Map<String, Any>? = null): NetworkCall<String> =
        base.getCameraWithProjection(cameraId, Projection(fields))

    fun getRawNotificationSettings(fields: Map<String, Any>?): NetworkCall<String> =
        base.getNotificationSettingsWithProjection(Projection(fields))

    fun getRawNotificationSettings(cameraId: String, fields: Map<String, Any>?): NetworkCall<String> =
        base.getOneNotificationSettingsWithProjection(FindOneNotificationSettingsRequestBody(cameraId, Projection(fields)))
    //endregion

    //region camera properties
    private fun setProperty(cameraId: String, property: String, value: Any?): NetworkCall<Void> =
        base.updateCameraProperty(cameraId, property, mapOf(VALUE to (value ?: NULL_VALUE)))

    /** Gives the camera a new name. */
    fun renameCamera(cameraId: String, name: String): NetworkCall<Void> =
        setProperty(cameraId, "name", name)

    /** Shows the picture upside down (a camera mounted on a ceiling). */
    fun setUpsideDown(cameraId: String, enabled: Boolean): NetworkCall<Void> =
        setProperty(cameraId, "upside_down", enabled)

    fun setCloudArchiveMode(cameraId: String, mode: CloudArchiveMode): NetworkCall<Void> =
        setProperty(cameraId, "cloud_archive_mode", mode.value)

    fun setCameraMicrophoneSoundEnabled(cameraId: String, enabled: Boolean): NetworkCall<Void> =
        setProperty(cameraId, "sound_enabled", enabled)

    /** Turns the camera on: "turned_off_until" goes to 0. */
    fun turnOnCamera(cameraId: String): NetworkCall<Void> =
        setProperty(cameraId, TURNED_OFF_UNTIL, 0L)

    /** Turns the camera off until [until] (epoch seconds), or until it is turned on when null. */
    @JvmOverloads
    fun turnOffCamera(cameraId: String, until: Long? = null): NetworkCall<Void> =
        setProperty(cameraId, TURNED_OFF_UNTIL, until ?: UNTIL_TURNED_ON)

    fun configureCameraRecordingSchedule(cameraUid: String, data: RecordingSchedule): NetworkCall<Void> =
        base.configureCameraField(cameraUid, "recording_schedule", data)

    fun moveCamera(cameraId: String, zoom: Int, direction: PtzMoveDirection?): NetworkCall<Void> =
        base.invokePtz(cameraId, PtzOptionsRequestBody(direction, zoom))
    //endregion

    //region plugins
    fun updateIrLedPlugin(cameraId: String, irLed: IrLed): NetworkCall<Void> =
        base.updatePluginValues(cameraId, PluginUpdateRequest(PLUGIN_IR_LED, irLed))

    fun updateLedPlugin(cameraId: String, led: Led): NetworkCall<Void> =
        base.updatePluginValues(cameraId, PluginUpdateRequest(PLUGIN_LED, led))

    fun updateMicrophoneSensitivityPlugin(cameraId: String, sensitivity: Int): NetworkCall<Void> =
        base.updatePluginValues(cameraId, PluginUpdateRequest(PLUGIN_MIC_SENSITIVITY, sensitivity))

    fun updateMotionDetectorPlugin(cameraId: String, motionDetector: MotionDetector): NetworkCall<Void> =
        base.updatePluginValues(cameraId, PluginUpdateRequest(PLUGIN_MOTION_DETECTOR, motionDetector))

    fun updateSoundDetectorPlugin(cameraId: String, soundDetector: SoundDetector): NetworkCall<Void> =
        base.updatePluginValues(cameraId, PluginUpdateRequest(PLUGIN_SOUND_DETECTOR, soundDetector))

    fun disableMotionDetectorPlugin(cameraId: String): NetworkCall<Void> =
        base.disablePlugin(cameraId, PluginDisableRequest(PLUGIN_MOTION_DETECTOR))

    fun disableSoundDetectorPlugin(cameraId: String): NetworkCall<Void> =
        base.disablePlugin(cameraId, PluginDisableRequest(PLUGIN_SOUND_DETECTOR))
    //endregion

    //region vendors
    fun getGenericVendorList(): NetworkCall<VendorResponseBody<GenericVendor>> =
        base.getGenericVendorList(GenericVendorRequestBody())

    /** The generic vendors with their models. */
    fun getGenericVendorModels(): NetworkCall<VendorResponseBody<GenericVendor>> =
        base.getGenericVendorList(GenericVendorRequestBody(withModels = true))
    //endregion

    /** Changes the notification channels and event types of a camera; null switches stay. */
    fun setNotificationSettings(
        cameraId: String,
        channels: ChannelSwitches?,
        eventTypes: EventTypeSwitches?,
    ): NetworkCall<Unit> = base.setNotificationSettings(NotificationSettingsBody(cameraId, channels, eventTypes))

    /** Asks for a confirmation code to [login] (e-mail), to add it as a second factor. */
    fun createAuthMethod(login: String): NetworkCall<Void> = base.createAuthCode(CreateTwoFaMethodRequest(login))

    //region streams
    /**
     * Gives [listener] the signed URL of the archive stream from [startTime] to
     * [endTime] at [speed]; the player opens it itself.
     */
    fun enqueueArchiveStreamUrl(
        listener: CallStatusListener<VideoUrl>,
        cameraId: String,
        startTime: Date,
        endTime: Date?,
        speed: Int,
        imageQuality: ImageQuality,
        videoCodecs: String,
        audioCodecs: String,
    ) {
        try {
            val request = base.getArchiveStream(
                cameraId,
                TimeUnit.MILLISECONDS.toSeconds(startTime.time),
                endTime?.let { TimeUnit.MILLISECONDS.toSeconds(it.time) },
                speed,
                imageQuality.value,
                videoCodecs,
                audioCodecs,
            ).request()
            val url = urlSigner.adapt(request).url.toString()
            listener.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, VideoUrl(url), null)
        } catch (e: Exception) {
            listener.onChanged(null, CallStatusListener.CallStatus.FAILED, null, ExceptionError(e))
        }
    }
    //endregion

    //region camera config
    /** Sends a config [patch] (keys like "motion_detector/enabled"); [wait] asks the API to wait for the camera. */
    fun updateCameraConfig(cameraId: String, patch: Map<String, Any?>, wait: Boolean): NetworkCall<UpdateCameraConfigResponse> =
        base.updateCameraConfig(cameraId, UpdateCameraConfigRequest(patch, wait))

    /**
     * Sends a config [patch] and waits until the camera has taken it (none of its keys is
     * SYNCING), reading the config first after [similarityDebounceMs] ms, then ever less often up
     * to every [similarityPeriodMs] ms; gives the camera's config then.
     */
    suspend fun updateCameraConfig(
        cameraId: String,
        patch: Map<String, Any?>,
        similarityDebounceMs: Long,
        similarityPeriodMs: Long,
    ): Map<String, CameraConfig> {
        updateCameraConfig(cameraId, patch, false).executeAsync()
        delay(similarityDebounceMs)
        return waitForCameraConfigToSync(cameraId, patch.keys, similarityDebounceMs, similarityPeriodMs)
    }

    /**
     * Reads the camera's config at once and, while any of [keys] is SYNCING, again after [initialPeriod]
     * ms and twice as long each time after, up to [periodMax] ms between reads; gives the config.
     */
    suspend fun waitForCameraConfigToSync(
        cameraId: String,
        keys: Set<String>,
        initialPeriod: Long,
        periodMax: Long,
    ): Map<String, CameraConfig> {
        var period = initialPeriod
        var waited = 0L
        while (true) {
            val config = base.getCamera(cameraId).executeAsync().config.orEmpty()
            val syncing = keys.any { config[it]?.state == CameraConfigState.SYNCING }
            if (!syncing) return config
            if (waited > CONFIG_SYNC_LIMIT) throw ExceptionError(TimeoutException("Camera config of $cameraId is still syncing"))
            log.log("camera $cameraId config syncing, next check in $period ms")
            delay(period)
            waited += period
            period = minOf(period * 2, periodMax)
        }
    }
    //endregion

    companion object {
        private const val VALUE = "value"
        private const val NULL_VALUE = ""
        private const val CONFIG_SYNC_LIMIT = 60_000L
        private const val TURNED_OFF_UNTIL = "turned_off_until"

        /** 9999-12-31T23:59:59Z: off until turned on again. */
        private const val UNTIL_TURNED_ON = 253_402_300_799L

        const val PLUGIN_IR_LED = "ir_led"
        const val PLUGIN_LED = "led"
        const val PLUGIN_MIC_SENSITIVITY = "mic_sensitivity"
        const val PLUGIN_MOTION_DETECTOR = "motion_detector"
        const val PLUGIN_SOUND_DETECTOR = "sound_detector"
    }
}
