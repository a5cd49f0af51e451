package com.zentarix.client.utility.cameras

import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.CameraServices
import com.zentarix.sdk.network.data.v5.hasPermission
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.data.v5.user.notificationState
import app.devices.Camera2
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import user.model.UserSlice

object CameraNotifications {
    /**
     * Returns true if the camera is notifiable and all its notification channels are off
     * or its alerts are muted.
     */
    @JvmStatic
    fun isNotificationAllowed(camera: Camera2, notificationSettings: NotificationSettings, user: UserSlice): Boolean =
        isCameraNotifiable(camera, user) &&
            (
                NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(notificationSettings) ||
                    NotificationSettingsUtil.isAlertsMuted(notificationSettings)
                )

    /**
     * Calculates whether a camera can emit notifications for the current user.
     * It also accounts for the camera services being paid, see [CameraServices.isPaid].
     *
     * @param user for determining notification state and camera ownership.
     * @return whether notifications can be enabled for this camera.
     */
    @JvmStatic
    fun isCameraNotifiable(camera: Camera2, user: UserSlice): Boolean =
        user.notificationState == NotificationState.TurnedOn &&
            (camera.isOwnedBy(user) || camera.hasPermission(CameraPermissionTypes.EVENTS)) &&
            camera.isOnline &&
            CameraServices.isPaid(camera)
}
