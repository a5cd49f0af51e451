/*
 * Declares the Retrofit endpoint contract for a versioned camera and server backend. Each abstract
 * method maps to one HTTP request, built from its annotations and parameters, and Retrofit
 * generates the implementation at runtime. Nearly every operation is a POST to a resource path,
 * with the action named in an op query value such as GET, FIND, CREATE, UPDATE, DELETE or INVOKE.
 * So one URL often serves several methods that differ only in body and result type. Every result
 * is wrapped in NetworkCall, so the Retrofit instance needs a call adapter for that type, or it
 * cannot build these methods.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.ArchiveCalendarMonth
import com.zentarix.sdk.network.data.v5.ArchiveDateRangeResponse
import com.zentarix.sdk.network.data.v5.ArchiveExportRequest
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.BatchRequestItem
import com.zentarix.sdk.network.data.v5.BatchRequestResponse
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraIdRequest
import com.zentarix.sdk.network.data.v5.CameraLayout
import com.zentarix.sdk.network.data.v5.CameraListRequest
import com.zentarix.sdk.network.data.v5.ConnectServerToWifiRequest
import com.zentarix.sdk.network.data.v5.CreateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.CreateServerRequest
import com.zentarix.sdk.network.data.v5.DeleteUserRequest
import com.zentarix.sdk.network.data.v5.DeviceModel
import com.zentarix.sdk.network.data.v5.EmbeddedVendor
import com.zentarix.sdk.network.data.v5.Event
import com.zentarix.sdk.network.data.v5.EventTypeModel
import com.zentarix.sdk.network.data.v5.EventTypesRequest
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.ExportedRecordListRequest
import com.zentarix.sdk.network.data.v5.FindServersRequest
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.GenericVendor
import com.zentarix.sdk.network.data.v5.GenericVendorRequestBody
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequest
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequestDateRange
import com.zentarix.sdk.network.data.v5.GetAttachmentQrCodeRequest
import com.zentarix.sdk.network.data.v5.GetCameraLayoutsRequest
import com.zentarix.sdk.network.data.v5.GetCameraPermissionsRequest
import com.zentarix.sdk.network.data.v5.GetUserIdByLoginRequest
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.IrLedPluginRequest
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.LedPluginRequest
import com.zentarix.sdk.network.data.v5.LivePreviewChannel
import com.zentarix.sdk.network.data.v5.MicrophoneSensitivityPluginRequest
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.MotionDetectorPluginRequest
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.data.v5.PluginDisableRequest
import com.zentarix.sdk.network.data.v5.PluginUpdateRequest
import com.zentarix.sdk.network.data.v5.PollBatchResponse
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.data.v5.PtzOptionsRequestBody
import com.zentarix.sdk.network.data.v5.PushSubscription
import com.zentarix.sdk.network.data.v5.PushSubscriptionRequest
import com.zentarix.sdk.network.data.v5.PushToTalkRequest
import com.zentarix.sdk.network.data.v5.RecognizeDeviceModelRequest
import com.zentarix.sdk.network.data.v5.Server
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.SoundDetectorPluginRequest
import com.zentarix.sdk.network.data.v5.TimeInterval
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigRequest
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigResponse
import com.zentarix.sdk.network.data.v5.UpdateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.UpdateServerSoftwareRequest
import com.zentarix.sdk.network.data.v5.UserFeedback
import com.zentarix.sdk.network.data.v5.VendorResponseBody
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.data.v5.WifiAccessPointList
import com.zentarix.sdk.network.data.v5.auth.AccessTokenScope
import com.zentarix.sdk.network.data.v5.auth.CreateTwoFaMethodRequest
import com.zentarix.sdk.network.data.v5.facedetection.CreateFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventList
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventsSubscription
import com.zentarix.sdk.network.data.v5.facedetection.FaceGallery
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceGalleriesRequest
import com.zentarix.sdk.network.data.v5.notificationsettings.FindOneNotificationSettingsRequestBody
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsBody
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.ZentarixSignedRequest
import com.zentarix.sdk.network.service.annotation.NoAuth

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.ResponseBody

interface Api5ServiceBase {

    @ZentarixSignedRequest
    @GET("/cameras/{cameraId}/archive_stream")
    fun getArchiveStream(
        @Path("cameraId") cameraId: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long?,
        @Query("speed") speed: Int,
        @Query("q") imageQuality: Int,
        @Query("video_codecs") videoCodecs: String,
        @Query("audio_codecs") audioCodecs: String
    ): NetworkCall<ResponseBody>

    @ZentarixSignedRequest
    @GET("/cameras/{cameraId}/live_stream?expect=body")
    fun getLiveStreamUrl(
        @Path("cameraId") cameraId: String,
        @Query("q") imageQuality: ImageQuality,
        @Query("video_codecs") videoCodecs: String,
        @Query("audio_codecs") audioCodecs: String
    ): NetworkCall<VideoUrl>


    /**
     * Overloaded with the GET_ID variant below. Kotlin picks the overload by argument type: a Long
     * id here, a login request there. Both decode to User.
     */
    @POST("/users/{uid}?op=GET")
    fun getUser(@Path("uid") uid: Long): NetworkCall<User>

    /**
     * Same URL as getUser, but with a Projection body. The result stays a raw String instead of a
     * User, so the caller must decode it. The other WithProjection methods follow the same
     * pattern.
     */
    @POST("/users/{uid}?op=GET")
    fun getUserWithProjection(@Path("uid") uid: Long, @Body projection: Projection): NetworkCall<String>

    @POST("/users?op=GET_ID")
    fun getUser(@Body body: GetUserIdByLoginRequest): NetworkCall<User>



    @POST("/users/{uid}?op=DELETE")
    fun deleteUser(
        @Path("uid") uid: Long,
        @Body body: DeleteUserRequest
    ): NetworkCall<Unit>

    @POST("/user_feedbacks?op=SEND")
    fun sendFeedback(@Body feedback: UserFeedback): NetworkCall<Unit>

    /**
     * Creating a server answers with an AttachmentToken rather than a Server. getAttachmentToken,
     * getAttachmentQrCode and deleteAttachmentToken further down take an attachment token id.
     */
    @POST("/servers?op=CREATE")
    fun createServer(@Body request: CreateServerRequest): NetworkCall<AttachmentToken>

    @POST("/servers/{serverId}?op=GET")
    fun getServer(@Path("serverId") serverId: String): NetworkCall<Server>

    @POST("/servers/{serverId}?op=GET")
    fun getServerWithProjection(
        @Path("serverId") serverId: String,
        @Body projection: Projection
    ): NetworkCall<String>

    /**
     * This method and getServerListWithProjection post the same FindServersRequest to the same
     * URL. Only the declared result differs: a typed List<Server> here, a raw String below.
     */
    @POST("/servers?op=FIND")
    fun getServerList(@Body body: FindServersRequest): NetworkCall<List<Server>>

    @POST("/servers?op=FIND")
    fun getServerListWithProjection(
        @Body body: FindServersRequest
    ): NetworkCall<String>

    /**
     * Void results, used by most delete and command methods, carry no decoded value; deleteUser
     * and the notification-settings upserts use Unit instead.
     */
    @POST("/servers/{serverId}?op=DELETE")
    fun deleteServer(@Path("serverId") serverId: String): NetworkCall<Void>

    @POST("/servers/{serverId}/wifi?op=CONNECT")
    fun connectServerToWifi(
        @Path("serverId") serverId: String,
        @Body connectServerToWifiRequest: ConnectServerToWifiRequest
    ): NetworkCall<Void>

    /**
     * The Wi-Fi scan has no request body, so an empty POST body is sent. It returns a
     * WifiAccessPointList, while connectServerToWifi above takes a ConnectServerToWifiRequest.
     */
    @POST("/servers/{serverId}/wifi?op=SCAN")
    fun getServerWifiNetworks(@Path("serverId") serverId: String): NetworkCall<WifiAccessPointList>

    @POST("/servers/{serverId}/software_version?op=UPDATE")
    fun updateServerSoftware(
        @Path("serverId") serverId: String,
        @Body body: UpdateServerSoftwareRequest
    ): NetworkCall<String>

    @POST("/push_subscriptions?op=CREATE")
    fun subscribeToPushNotifications(
        @Body request: PushSubscriptionRequest
    ): NetworkCall<PushSubscription>

    @POST("/push_subscriptions/{subscriptionId}?op=DELETE")
    fun unsubscribeFromPushNotifications(
        @Path("subscriptionId") subscriptionId: String
    ): NetworkCall<Void>

    /**
     * Paging goes in query values, not a body. For example, skip=40 with limit=20 asks for the
     * slice after the first 40 cameras, at most 20 long. getCamerasWithProjection posts a
     * CameraListRequest body to the same URL instead.
     */
    @POST("/cameras?op=FIND")
    fun getCameras(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): NetworkCall<List<Camera>>

    @POST("/cameras?op=FIND")
    fun getCamerasWithProjection(
        @Body cameraListRequest: CameraListRequest
    ): NetworkCall<String>

    /**
     * Config updates return a decoded UpdateCameraConfigResponse. The other camera writes below
     * (updateCameraProperty, configureCameraField, configureCameraProperty, invokePtz) return
     * Void.
     */
    @POST("/cameras/{cameraId}/config?op=UPDATE")
    fun updateCameraConfig(
        @Path("cameraId") cameraId: String,
        @Body patch: UpdateCameraConfigRequest
    ): NetworkCall<UpdateCameraConfigResponse>

    @POST("/cameras/{cameraId}?op=GET")
    fun getCamera(@Path("cameraId") cameraId: String): NetworkCall<Camera>

    @POST("/cameras/{cameraId}?op=GET")
    fun getCameraWithProjection(
        @Path("cameraId") cameraId: String,
        @Body projection: Projection
    ): NetworkCall<String>

    @POST("/layouts?op=FIND")
    fun getCameraLayouts(
        @Body request: GetCameraLayoutsRequest,
    ): NetworkCall<List<CameraLayout>>

    @POST("/layouts?op=CREATE")
    fun createCameraLayout(
        @Body request: CreateCameraLayoutRequest
    ): NetworkCall<CameraLayout>

    @POST("/cameras/{cameraId}?op=DELETE")
    fun deleteCamera(@Path("cameraId") cameraId: String): NetworkCall<Void>

    @POST("/folders?op=FIND")
    fun getFolders(): NetworkCall<List<Folder>>

    @POST("/folders/{folderId}?op=GET")
    fun getFolder(@Path("folderId") folderId: String): NetworkCall<Folder>

    /**
     * The child to remove is named by child_type and child_id in the query rather than by path
     * segments, so both strings are encoded as query values.
     */
    @POST("/folders/{folderId}/children?op=DELETE")
    fun deleteChildFromFolder(
        @Path("folderId") folderId: String,
        @Query("child_type") childType: String,
        @Query("child_id") childId: String
    ): NetworkCall<Void>

    @POST("/layouts/{layoutId}?op=UPDATE")
    fun updateCameraLayout(
        @Path("layoutId") layoutId: String,
        @Body request: UpdateCameraLayoutRequest
    ): NetworkCall<Void>

    @POST("/layouts/{layoutId}?op=DELETE")
    fun deleteCameraLayout(@Path("layoutId") layoutId: String): NetworkCall<Void>

    @POST("/cameras/{cameraId}/ptz?op=INVOKE")
    fun invokePtz(
        @Path("cameraId") cameraId: String,
        @Body options: PtzOptionsRequestBody
    ): NetworkCall<Void>

    @POST("/cameras/{cameraId}/{property}?op=SET")
    fun updateCameraProperty(
        @Path("cameraId") cameraId: String,
        @Path("property") property: String,
        @Body patch: Map<String, @JvmSuppressWildcards Any>
    ): NetworkCall<Void>

    /**
     * getArchiveCalendar and getArchiveCalendarForDateRange hit the same URL. The request body
     * type decides what is sent, and each method declares its own response type: a calendar month
     * here, a date-range response below.
     */
    @POST("/cameras/{cameraId}/archive_calendar?op=GET")
    fun getArchiveCalendar(
        @Path("cameraId") cameraId: String,
        @Body getArchiveCalendarRequest: GetArchiveCalendarRequest
    ): NetworkCall<ArchiveCalendarMonth>

    @POST("/cameras/{cameraId}/archive_calendar?op=GET")
    fun getArchiveCalendarForDateRange(
        @Path("cameraId") cameraId: String,
        @Body request: GetArchiveCalendarRequestDateRange
    ): NetworkCall<ArchiveDateRangeResponse>

    @POST("/cameras/{cameraId}/archive_timeline?op=GET")
    fun getArchiveRecords(
        @Path("cameraId") cameraId: String,
        @Body timeInterval: TimeInterval
    ): NetworkCall<ArchiveRecordsList>

    /**
     * An export returns an ExportedRecord. An export record can be re-read by id with
     * getArchiveExportRecord, listed with getExportedRecordsList and removed with
     * deleteExportedRecord.
     */
    @POST("/cameras/{cameraId}/archive?op=EXPORT")
    fun exportArchive(
        @Path("cameraId") cameraId: String,
        @Body request: ArchiveExportRequest
    ): NetworkCall<ExportedRecord>

    @POST("/exported_records/{exportRecordId}?op=GET")
    fun getArchiveExportRecord(@Path("exportRecordId") exportRecordId: String): NetworkCall<ExportedRecord>

    @POST("/exported_records?op=FIND")
    fun getExportedRecordsList(@Body request: ExportedRecordListRequest): NetworkCall<List<ExportedRecord>>

    @POST("/exported_records/{exportRecordId}?op=DELETE")
    fun deleteExportedRecord(@Path("exportRecordId") exportRecordId: String): NetworkCall<Void>

    /**
     * Batches take two calls: this one posts a list of BatchRequestItem, and pollBatchRequest then
     * reads a batch named by its id in the path. An empty list is still sent, as an empty JSON
     * array.
     */
    @POST("/batches?op=CREATE")
    fun createBatchRequest(@Body request: List<BatchRequestItem>): NetworkCall<BatchRequestResponse>

    @POST("/batches/{batchRequestId}?op=POLL")
    fun pollBatchRequest(@Path("batchRequestId") batchRequestId: String): NetworkCall<PollBatchResponse>

    @POST("/cameras/{cameraId}/notifications?op=TEST")
    fun sendTestPushNotification(
        @Path("cameraId") cameraId: String,
        @Body body: Map<String, String>
    ): NetworkCall<Void>

    @POST("/events?op=FIND")
    fun getEvents(
        @Body eventsFilter: EventsFilter
    ): NetworkCall<List<Event>>

    /**
     * The getNotificationSettings overloads split by arity. With a CameraIdRequest body, the call
     * goes to FIND_ONE and decodes one NotificationSettings. The no-argument form below goes to
     * FIND with an empty body and decodes a NotificationSettingsList.
     */
    @POST("/notification_settings?op=FIND_ONE")
    fun getNotificationSettings(@Body request: CameraIdRequest): NetworkCall<NotificationSettings>

    @POST("/notification_settings?op=FIND_ONE")
    fun getOneNotificationSettingsWithProjection(
        @Body body: FindOneNotificationSettingsRequestBody
    ): NetworkCall<String>

    @POST("/notification_settings?op=FIND")
    fun getNotificationSettings(): NetworkCall<NotificationSettingsList>

    @POST("/notification_settings?op=FIND")
    fun getNotificationSettingsWithProjection(@Body projection: Projection): NetworkCall<String>

    /**
     * The two UPSERT overloads differ only in body type, NotificationSettings or
     * NotificationSettingsBody. Kotlin picks by the argument's static type, and both post to the
     * same URL.
     */
    @POST("/notification_settings?op=UPSERT")
    fun setNotificationSettings(@Body request: NotificationSettings): NetworkCall<Unit>

    @POST("/notification_settings?op=UPSERT")
    fun setNotificationSettings(@Body requestBody: NotificationSettingsBody): NetworkCall<Unit>

    @POST("/events?op=GET_TYPES")
    fun getEventTypes(@Body request: EventTypesRequest): NetworkCall<List<EventTypeModel>>

    @POST("/permission_grants/{permissionId}?op=DELETE")
    fun deletePermission(@Path("permissionId") permissionId: String): NetworkCall<Void>

    @POST("/permission_grants/{permissionId}?op=GET")
    fun getPermission(@Path("permissionId") permissionId: String): NetworkCall<PermissionGrant>

    /**
     * Mixes a JSON body with a query value. A null granteeId omits grantee_id, so the request then
     * carries only the body.
     */
    @POST("/permission_grants?op=FIND")
    fun getCameraPermissions(
        @Body params: GetCameraPermissionsRequest,
        @Query("grantee_id") granteeId: String?
    ): NetworkCall<List<PermissionGrant>>

    /**
     * All grant details travel as query values with no body, so an empty POST body goes out. The
     * created PermissionGrant comes back; deletePermission and getPermission address a grant by
     * its id.
     */
    @POST("/cameras/{cameraId}?op=SHARE")
    fun shareCamera(
        @Path("cameraId") cameraId: String,
        @Query("grantee_type") granteeType: String,
        @Query("grantee_id") granteeId: String,
        @Query("permission") permission: String
    ): NetworkCall<PermissionGrant>

    /**
     * fps is a Float rendered by toString(), so 2f goes out as fps=2.0 and 0.5f as fps=0.5. Like
     * startVoiceMessage, it answers with a LivePreviewChannel.
     */
    @POST("/cameras/{cameraId}/live_preview?op=STREAM")
    fun streamLivePreview(
        @Path("cameraId") cameraId: String,
        @Query("fps") framesRate: Float,
        @Query("q") imageQuality: Int
    ): NetworkCall<LivePreviewChannel>

    @POST("/cameras/{cameraId}/voice_message?op=START")
    fun startVoiceMessage(
        @Path("cameraId") cameraId: String,
        @Body request: PushToTalkRequest
    ): NetworkCall<LivePreviewChannel>

    @POST("/access_tokens/{accessTokenId}?op=GET")
    fun getAccessToken(@Path("accessTokenId") accessTokenId: String): NetworkCall<AccessTokenScope>

    /**
     * The only method in this interface marked NoAuth; revoking needs just the token id in the
     * path.
     */
    @NoAuth
    @POST("/access_tokens/{accessTokenId}?op=REVOKE")
    fun revokeAccessToken(@Path("accessTokenId") accessTokenId: String): NetworkCall<Void>

    @POST("/attachment_tokens/{attachmentTokenId}?op=GET")
    fun getAttachmentToken(@Path("attachmentTokenId") attachmentTokenId: String): NetworkCall<AttachmentToken>

    /**
     * fail_if_finished is sent as the text true or false.
     */
    @POST("/attachment_tokens/{attachmentTokenId}?op=DELETE")
    fun deleteAttachmentToken(
        @Path("attachmentTokenId") attachmentTokenId: String,
        @Query("fail_if_finished") failIfFinished: Boolean
    ): NetworkCall<Void>

    /**
     * Seven methods from here down post to this one URL. Only the body distinguishes them, and
     * each declares the result type it expects back.
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun updatePluginValues(
        @Path("cameraId") cameraId: String,
        @Body body: PluginUpdateRequest
    ): NetworkCall<Void>

    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun disablePlugin(
        @Path("cameraId") cameraId: String,
        @Body body: PluginDisableRequest
    ): NetworkCall<Void>

    /**
     * The default body is the value named SoundDetectorPluginRequest, so Kotlin callers can pass
     * just the camera id. Kotlin supplies the default before the call reaches Retrofit's proxy;
     * Java callers must pass it themselves. The IrLed, microphone, motion and LED getters work the
     * same way.
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getSoundDetectorPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: SoundDetectorPluginRequest = SoundDetectorPluginRequest
    ): NetworkCall<SoundDetector>

    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getIrLedPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: IrLedPluginRequest = IrLedPluginRequest
    ): NetworkCall<IrLed>

    /**
     * Unlike its sibling getters, this one decodes the reply straight into an Int rather than a
     * model type.
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getMicrophoneSensitivityPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: MicrophoneSensitivityPluginRequest = MicrophoneSensitivityPluginRequest
    ): NetworkCall<Int>

    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getMotionDetectorPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: MotionDetectorPluginRequest = MotionDetectorPluginRequest
    ): NetworkCall<MotionDetector>

    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getLedPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: LedPluginRequest = LedPluginRequest
    ): NetworkCall<Led>

    /**
     * The QR code comes back as an undecoded ResponseBody, so, as with the archive stream, it is
     * buffered in memory unless streamed, and it must be closed after reading.
     */
    @POST("/attachment_tokens/{attachmentTokenId}/qr_code?op=GET")
    fun getAttachmentQrCode(
        @Path("attachmentTokenId") attachmentTokenId: String,
        @Body request: GetAttachmentQrCodeRequest
    ): NetworkCall<ResponseBody>

    @POST("/device_models?op=RECOGNIZE")
    fun recognizeDeviceModel(@Body request: RecognizeDeviceModelRequest): NetworkCall<DeviceModel>

    /**
     * No body is sent. VendorResponseBody is parameterized with EmbeddedVendor here and with
     * GenericVendor in getGenericVendorList.
     */
    @POST("/device_models?op=LIST_EMBEDDED")
    fun getEmbeddedCameraList(): NetworkCall<VendorResponseBody<EmbeddedVendor>>

    @POST("/device_models?op=LIST_GENERIC")
    fun getGenericVendorList(@Body body: GenericVendorRequestBody): NetworkCall<VendorResponseBody<GenericVendor>>

    @POST("/two_factor_methods?op=CREATE")
    fun createAuthCode(@Body request: CreateTwoFaMethodRequest): NetworkCall<Void>

    @POST("/face_galleries?op=FIND")
    fun getFaceGalleries(@Body request: FindFaceGalleriesRequest): NetworkCall<List<FaceGallery>>

    @POST("/face_events?op=FIND")
    fun getFaceEvents(@Body request: FindFaceEventsRequest): NetworkCall<FaceEventList>

    /**
     * Creating a subscription returns nothing decoded; findFaceEventsSubscription reads
     * subscriptions back as a list.
     */
    @POST("/face_event_subscriptions?op=CREATE")
    fun createFaceEventsSubscription(@Body request: CreateFaceEventsSubscriptionRequest): NetworkCall<Void>

    @POST("/face_event_subscriptions?op=FIND")
    fun findFaceEventsSubscription(@Body request: FindFaceEventsSubscriptionRequest): NetworkCall<List<FaceEventsSubscription>>

    @POST("/cameras/{cameraId}/{field}?op=CONFIGURE")
    fun configureCameraField(
        @Path("cameraId") cameraId: String,
        @Path("field") fieldToConfigure: String,
        @Body newConfiguration: Any
    ): NetworkCall<Void>

    /**
     * Shares its URL template with configureCameraField, so the same camera and property name
     * reach the same endpoint through either method. The body here is a map with the same wildcard
     * handling as in updateCameraProperty.
     */
    @POST("/cameras/{cameraId}/{property}?op=CONFIGURE")
    fun configureCameraProperty(
        @Path("cameraId") cameraId: String,
        @Path("property") property: String,
        @Body patch: Map<String, @JvmSuppressWildcards Any>
    ): NetworkCall<Void>
}
