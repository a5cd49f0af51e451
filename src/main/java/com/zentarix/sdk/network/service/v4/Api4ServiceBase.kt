/*
 * Declares the Retrofit endpoints of version 4 of the server API, each returning a NetworkCall of
 * the given response type. Path placeholders are filled from @Path arguments, and @Query arguments
 * are appended after any fixed query already written into the path. Many state endpoints come in
 * pairs: a PUT with a fixed value=true and a seconds period starts a temporary state, and a DELETE
 * on the same path ends it early. Some paths are reused with different methods, such as GET and
 * POST on /public/roster/share.
 */
package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.data.v4.AccountTariffs
import com.zentarix.sdk.network.data.v4.AttachmentToken
import com.zentarix.sdk.network.data.v4.EnableVideoPreviewForCameraRequest
import com.zentarix.sdk.network.data.v4.GranteePermissions
import com.zentarix.sdk.network.data.v4.NotificationChannels
import com.zentarix.sdk.network.data.v4.ShareCameraRequest
import com.zentarix.sdk.network.data.v4.SharedEvent
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.TariffsCamerasList
import com.zentarix.sdk.network.data.v5.TariffsList
import com.zentarix.sdk.network.networkcall.NetworkCall
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In createServer, Retrofit leaves out a query whose value is null, so passing null for the
 * timeout or timezone drops that parameter; by default the timeout is 600 seconds and no timezone
 * is sent.
 */
interface Api4ServiceBase {
    // region Auth

    @POST("/server_attachment/tokens")
    fun createServer(
        @Query("name") name: String,
        @Query("device_id_type") deviceIdType: String,
        @Query("device_id") deviceId: String,
        @Query("attachment_timeout") timeoutInSeconds: Int? = 600,
        @Query("timezone") timezone: String? = null, // Example: "Europe/Moscow".
    ): NetworkCall<AttachmentToken>

    // endregion

    // region ZentarixApi

    @GET("/servers/{serverId}/cameras/{cameraId}/tariffs")
    fun getAccountTariffsList(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int
    ): NetworkCall<AccountTariffs>

    /**
     * Unlike getAccountTariffsList, this lists tariffs with no server or camera in the path,
     * localized by the lang query.
     */
    @GET("/users/me/tariffs/camera")
    fun getAllTariffs(@Query("lang") language: String): NetworkCall<TariffsList>

    @GET("/public/user")
    fun getUser(): NetworkCall<User>

    @GET("/public/roster")
    fun getCameras(): NetworkCall<List<Server>>

    /**
     * Reads the channels that setNotificationChannels later writes with a PUT on the same path.
     */
    @GET("/users/me/servers/{serverId}/cameras/{cameraId}/channels")
    fun getNotificationChannels(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int
    ): NetworkCall<NotificationChannels>

    /**
     * Возвращает список разрешений, с которыми камера была расшарена участникам.
     *
     * @param serverId идентификатор сервера, к которому привязана камера.
     * @param cameraId идентификатор камеры на сервере.
     * @return в случае успеха список разрешений для участников.
     */
    @GET("/public/roster/share")
    fun getCameraGranteePermissions(
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<List<GranteePermissions>>

    /**
     * Switches event clips for the whole account by query, while enableVideoPreviewForCamera does
     * it per camera with a JSON body.
     */
    @PUT("/users/me/event_clips/mode")
    fun enableVideoPreviewGlobally(@Query("value") value: Boolean): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/services/event_clips")
    fun enableVideoPreviewForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Body value: EnableVideoPreviewForCameraRequest
    ): NetworkCall<Void>

    /**
     * A GET with two path segments, so when Api4RequestInterceptor adds a session here it uses the
     * "sessionId" parameter.
     */
    @GET("/shared_clips/{token}")
    fun getSharedEvent(
        @Path("token") token: String
    ): NetworkCall<SharedEvent>

    /**
     * With a single path segment the interceptor picks the "session" parameter here, as it also
     * does for the POST in shareEvent and the DELETE in unshareEvent.
     */
    @GET("/shared_clips")
    fun getSharedEvents(): NetworkCall<List<SharedEvent>>

    @POST("/public/roster/{serverId}/{cameraId}/name")
    fun renameCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("name") name: String
    ): NetworkCall<Void>

    /**
     * The angle argument is sent as the degrees query, with no range check on the client.
     */
    @POST("/public/servers/{serverId}/cameras/{cameraId}/rotation")
    fun rotateCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("degrees") angle: Int
    ): NetworkCall<Void>

    /**
     * Sends value as true or false in the query; the same path is used for both muting and
     * unmuting.
     */
    @PUT("/servers/{serverId}/cameras/{cameraId}/sound/mute")
    fun muteCameraMicrophone(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: Boolean
    ): NetworkCall<Void>

    @POST("/shared_clips")
    fun shareEvent(
        @Query("event_id") eventId: String,
        @Query("name") name: String,
        @Query("description") description: String
    ): NetworkCall<SharedEvent>

    /**
     * The fixed agree=false stays in the URL and accept is appended after it, giving for example
     * /users/me/special_offers/x/accept?agree=false&accept=true.
     */
    @POST("/users/me/special_offers/{offer}/accept?agree=false")
    fun respondSpecialOffers(
        @Path("offer") offer: String,
        @Query("accept") accept: Boolean
    ): NetworkCall<Void>

    /**
     * Because value=true is fixed, this only starts the temporary offline state for period
     * seconds; stopImitateServerOfflineTemporary removes it.
     */
    @PUT("/users/me/servers/{serverId}/online/tmp_off?value=true")
    fun imitateServerOfflineTemporary(
        @Path("serverId") serverId: String,
        @Query("seconds") period: Int
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/online/tmp_off")
    fun stopImitateServerOfflineTemporary(
        @Path("serverId") serverId: String
    ): NetworkCall<Void>

    /**
     * value is passed as a plain string with no check on the client.
     */
    @PUT("/users/me/servers/{serverId}/online/mode")
    fun imitateServerOnlineMode(
        @Path("serverId") serverId: String,
        @Query("value") value: String
    ): NetworkCall<Void>

    /**
     * Same pattern as the server-level call, narrowed to one camera by the extra cameraId segment.
     */
    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/online/tmp_off?value=true")
    fun imitateCameraOfflineTemporary(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("seconds") period: Int
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/cameras/{cameraId}/online/tmp_off")
    fun stopImitateCameraOfflineTemporary(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/online/mode")
    fun imitateCameraOnlineMode(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String
    ): NetworkCall<Void>

    @DELETE("/shared_clips/{token}")
    fun unshareEvent(
        @Path("token") token: String
    ): NetworkCall<Void>

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root; the email goes in the query and the permission list in the body.
     */
    @PUT("public/user/invites")
    fun shareCameraAndInviteUser(
        @Query("email") email: String,
        @Body granteePermissionsList: List<ShareCameraRequest>
    ): NetworkCall<Void>

    /**
     * Same path as getCameraGranteePermissions but POST, sending the whole permission list as the
     * request body.
     */
    @POST("/public/roster/share")
    fun shareCamera(@Body granteePermissionsList: List<ShareCameraRequest>): NetworkCall<Void>

    /**
     * Mutes alerts for one camera for period seconds; removeTemporaryAlertsMuteForCamera ends it
     * and setAlertsModeForCamera sets the lasting mode.
     */
    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("seconds") period: Int
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/mode")
    fun setAlertsModeForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String
    ): NetworkCall<Void>

    /**
     * Server-level counterpart of the camera alert mute, with the same PUT, DELETE and mode trio.
     */
    @PUT("/users/me/servers/{serverId}/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryForServer(
        @Path("serverId") serverId: String,
        @Query("seconds") period: Int
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteForServer(
        @Path("serverId") serverId: String
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/alerts/mode")
    fun setAlertsModeForServer(
        @Path("serverId") serverId: String,
        @Query("value") value: String
    ): NetworkCall<Void>

    /**
     * Global alert mute; its path lacks the /users/me prefix used by the server and camera
     * variants.
     */
    @PUT("/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryGlobally(
        @Query("seconds") period: Int
    ): NetworkCall<Void>

    @DELETE("/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteGlobally(): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/channels")
    fun setNotificationChannels(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String
    ): NetworkCall<Void>

    /**
     * fields is typed Any, so whatever object the configured converter can serialize becomes the
     * request body.
     */
    @PUT("/fields")
    fun updateUserFields(@Body fields: Any): NetworkCall<Void>

    /**
     * platform=android and use_fcm=true are fixed in the path, and deviceId, appId and token are
     * appended after them.
     */
    @PUT("/push_subscriptions?platform=android&use_fcm=true")
    fun subscribeForNotifications(
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String,
        @Query("token") token: String
    ): NetworkCall<Void>

    /**
     * Only deviceId is sent, without the appId or token used when subscribing.
     */
    @DELETE("/push_subscriptions")
    fun unsubscribeForNotifications(@Query("deviceId") deviceId: String): NetworkCall<Void>

    /**
     * The fixed id_field=short_id query is part of the path, so this method takes no arguments.
     */
    @GET("/users/me/tariffs/cameras?id_field=short_id")
    fun getAvailableTariffsForCameras(): NetworkCall<TariffsCamerasList>

    // endregion
}
