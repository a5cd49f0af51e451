/*
 * Shows a list of bulk actions for a set of cameras and reports the picked one to a listener.
 * During construction, splitCameras sorts the cameras into those whose power the user may manage
 * and those whose notifications the user may manage. When the dialog is built, buildOptions sorts
 * them further into four groups (turned off, online, notifications on, notifications off) and
 * offers one option for each group that is not empty. A tap maps the list position back to an
 * action id, and notifyCameraAction sends the matching group along with the cameras that fall
 * outside that option's pair of groups.
 */
package com.zentarix.client.utility.cameras

import android.content.DialogInterface
import android.os.Bundle
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.ResourceIds
import com.zentarix.client.StyleIds
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.CameraServices
import com.zentarix.sdk.network.data.v5.PowerStatus
import com.zentarix.sdk.network.data.v5.hasPermission
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil
import com.zentarix.sdk.network.data.v5.powerStatus
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.data.v5.user.notificationState
import app.devices.Camera2
import logging.Logger
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import org.koin.android.ext.android.inject
import user.model.UserSlice

/**
 * [DialogFragment] dialog, which allows selecting of one of the following options:
 * camera power setting and camera notifications setting. The defaults give the no-argument
 * constructor the fragment manager recreates the dialog with (after a rotation or a process
 * restore); that copy has no cameras or listener and closes in onCreate.
 */
internal class BulkCameraActionDialog(
    private val cameras: Map<String, Camera2> = emptyMap(),
    private val user: UserSlice? = null,
    private val notificationSettings: Collection<NotificationSettings> = emptyList(),
    private val cameraActionSelectedListener: CameraActionSelectedListener? = null
) : DialogFragment() {
    private val service: Logger by inject()
    /**
     * Group maps keyed by camera id. All four start empty and only buildOptions fills them, so
     * notifyCameraAction depends on buildOptions having run when the dialog was created.
     */
    private val turnedOffCameras = LinkedHashMap<String, Camera2>()
    private val onlineCameras = LinkedHashMap<String, Camera2>()
    private val notificationsOffCameras = LinkedHashMap<String, Camera2>()
    private val notificationsOnCameras = LinkedHashMap<String, Camera2>()

    /**
     * Set once in init through splitCameras, before any other method reads them.
     */
    private lateinit var powerManageableCameras: List<Camera2>
    private lateinit var notificationManageableCameras: List<Camera2>

    init {
        splitCameras()
    }

    /**
     * With no user the left side is null, so this matches only a camera whose ownerId is also
     * null.
     */
    private fun isOwnCamera(camera: Camera2): Boolean = user?.id == camera.ownerId

    private fun splitCameras() {
        val powerManageable = ArrayList<Camera2>()
        val notificationManageable = ArrayList<Camera2>()
        // A camera can land in both lists. Notification control needs ownership or EVENTS
        // permission, an online camera and active services. Power control needs ownership or ADMIN
        // permission and active services but does not require the camera to be online, so an
        // offline camera can still be power-manageable.
        cameras.forEach { (_, camera) ->
            if (
                (isOwnCamera(camera) || camera.hasPermission(CameraPermissionTypes.EVENTS)) &&
                camera.isOnline &&
                CameraServices.isActive(camera)
            ) {
                notificationManageable.add(camera)
            }
            if (
                (isOwnCamera(camera) || camera.hasPermission(CameraPermissionTypes.ADMIN)) &&
                CameraServices.isActive(camera)
            ) {
                powerManageable.add(camera)
            }
        }
        notificationManageableCameras = notificationManageable
        powerManageableCameras = powerManageable
    }

    private fun createEmptyDialog(): AlertDialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(ResourceIds.alert_dialog_empty_body_bulk_camera_action)
        builder.setPositiveButton(android.R.string.ok, null)
        return builder.create()
    }

    /**
     * Sends the group chosen by the action id together with the cameras outside both groups of
     * that option's pair. For cameras A (turned off), B (online) and C (neither), action 0 gives
     * active {A} and inactive {C}; B is in neither map because it belongs to the opposite option.
     */
    private fun notifyCameraAction(action: Int) {
        val activeCameras: Map<String, Camera2>
        val inactiveCameras: Map<String, Camera2>
        // action ids: 0 - turned off cameras, 1 - online cameras,
        // 2 - cameras with notifications on, 3 - cameras with notifications off
        when (action) {
            0 -> {
                activeCameras = turnedOffCameras
                val inactive = LinkedHashMap<String, Camera2>()
                for ((key, value) in cameras) {
                    if (!activeCameras.containsKey(key) &&
                        !onlineCameras.containsKey(key)
                    ) {
                        inactive[key] = value
                    }
                }
                inactiveCameras = inactive
            }
            1 -> {
                activeCameras = onlineCameras
                val inactive = LinkedHashMap<String, Camera2>()
                for ((key, value) in cameras) {
                    if (!activeCameras.containsKey(key) &&
                        !turnedOffCameras.containsKey(key)
                    ) {
                        inactive[key] = value
                    }
                }
                inactiveCameras = inactive
            }
            2 -> {
                activeCameras = notificationsOnCameras
                val inactive = LinkedHashMap<String, Camera2>()
                for ((key, value) in cameras) {
                    if (!activeCameras.containsKey(key) &&
                        !notificationsOffCameras.containsKey(key)
                    ) {
                        inactive[key] = value
                    }
                }
                inactiveCameras = inactive
            }
            3 -> {
                activeCameras = notificationsOffCameras
                val inactive = LinkedHashMap<String, Camera2>()
                for ((key, value) in cameras) {
                    if (!activeCameras.containsKey(key) &&
                        !notificationsOnCameras.containsKey(key)
                    ) {
                        inactive[key] = value
                    }
                }
                inactiveCameras = inactive
            }
            else -> {
                activeCameras = emptyMap()
                inactiveCameras = cameras
                service.warn("Wrong camera quick action")
            }
        }
        // With no listener the choice is dropped.
        cameraActionSelectedListener?.onCameraAction(action, activeCameras, inactiveCameras)
    }

    private fun buildOptions(): SparseArray<CharSequence> {
        val items = SparseArray<CharSequence>()
        // Uses the user's overall notification state, not any camera's. With no user it is false,
        // so options 2 and 3 are never offered.
        val anyCameraTurnedOn = user?.notificationState is NotificationState.TurnedOn

        // check cameras
        for (camera in powerManageableCameras) {
            // A turned-off camera is never also counted as online, and a camera that is neither
            // turned off nor online joins no power group.
            if (camera.powerStatus is PowerStatus.TurnedOff) {
                turnedOffCameras[camera.id] = camera
            } else if (camera.isOnline) {
                onlineCameras[camera.id] = camera
            }
        }

        // check notification settings
        for (setting in filterNotificationSettings()) {
            if (NotificationSettingsUtil.getNotificationState(setting) is NotificationState.TurnedOn &&
                NotificationSettingsUtil.getAnyNotificationChannelTurnedOn(setting)
            ) {
                cameras[setting.cameraId]?.let { camera ->
                    notificationsOnCameras[camera.id] = camera
                }
            }
            if (NotificationSettingsUtil.getNotificationState(setting) is NotificationState.TurnedOff &&
                NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(setting).not()
            ) {
                cameras[setting.cameraId]?.let { camera ->
                    notificationsOffCameras[camera.id] = camera
                }
            }
        }
        // Option keys match the action ids that notifyCameraAction switches on, and the group size
        // picks the plural form of the label.
        if (turnedOffCameras.isNotEmpty()) {
            items.put(
                0,
                resources.getQuantityString(
                    StyleIds.alert_dialog_body_bulk_camera_action_turn_on_cameras,
                    turnedOffCameras.size
                )
            )
        }
        if (onlineCameras.isNotEmpty()) {
            items.put(
                1,
                resources.getQuantityString(
                    StyleIds.alert_dialog_body_bulk_camera_action_turn_off_cameras,
                    onlineCameras.size
                )
            )
        }
        if (anyCameraTurnedOn) {
            if (notificationsOnCameras.isNotEmpty()) {
                items.put(
                    2,
                    getString(ResourceIds.alert_dialog_body_bulk_camera_action_turn_off_notification_channels)
                )
            }
            if (notificationsOffCameras.isNotEmpty()) {
                items.put(
                    3,
                    getString(ResourceIds.alert_dialog_body_bulk_camera_action_turn_on_notification_channels)
                )
            }
        }
        return items
    }

    /**
     * Keeps a setting only when its cameraId equals the id of some notification-manageable camera.
     */
    private fun filterNotificationSettings(): List<NotificationSettings> {
        return notificationSettings.filter { setting ->
            notificationManageableCameras.find { camera ->
                camera.id == (setting.cameraId)
            } != null
        }
    }

    private fun buildItems(): SparseArray<CharSequence> {
        return if (cameras.isEmpty()) {
            SparseArray<CharSequence>().apply {
                put(0, getString(ResourceIds.alert_dialog_body_bulk_camera_action_multiple_servers_selected))
                put(1, getString(ResourceIds.alert_dialog_body_bulk_camera_action_no_servers_selected))
            }
        } else {
            buildOptions()
        }
    }

    private fun createActionDialog(): AlertDialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        // The camera count both picks the plural form and fills the title's format argument.
        builder.setTitle(resources.getQuantityString(StyleIds.alert_dialog_title_bulk_camera_action, cameras.size, cameras.size))
        val items = buildItems()
        // SparseArray orders entries by ascending key, so the labels follow action id order. With
        // only options 1 and 3, position 0 holds option 1 and position 1 holds option 3.
        val itemLabels = arrayOfNulls<CharSequence>(items.size())
        for (i in itemLabels.indices) {
            itemLabels[i] = items.valueAt(i)
        }
        builder.setItems(
            itemLabels
        ) { _: DialogInterface?, position: Int -> notifyCameraAction(items.keyAt(position)) }
        return builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy recreated by the fragment manager has nothing to act on or report to.
        if (cameraActionSelectedListener == null) dismiss()
    }

    /**
     * With no cameras the dialog shows only the empty-state title and an OK button; otherwise it
     * lists the options.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return if (cameras.isEmpty()) createEmptyDialog()
        else createActionDialog()
    }
}
