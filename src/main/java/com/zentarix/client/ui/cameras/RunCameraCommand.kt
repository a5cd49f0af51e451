/*
 * Runs a batch of camera action requests at the same time behind a progress dialog that cannot be
 * dismissed, then refreshes the camera list and reports the outcome. Each request updates a shared
 * progress count and a list of failed camera names. After all requests finish, failures lead to an
 * error dialog, and success leads to the unsupported-cameras message and a switch out of
 * selection. Mode 1 with enable can end with a notifications warning dialog instead of the
 * affected-cameras snackbar.
 */
package com.zentarix.client.ui.cameras

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.ui.cameras.CamerasFragment.ViewState as ScreenState
import com.zentarix.client.utility.cameras.CameraActionDialogs
import com.zentarix.client.utility.cameras.CameraCommand
import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest
import com.zentarix.client.utility.setMessageText
import com.zentarix.client.utility.trimString
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal suspend fun CoroutineScope.runCameraCommand(fragment: CamerasFragment,
                                                    requestedNames: List<String>, listOfRequests: List<CameraActionRequest>,
                                                    unsupportedCameraNames: List<String>, requestsMode: Int, enable: Boolean,
                                                    methodToBeAlike: CameraCommand) {
    // With nothing to run, no progress dialog appears and only the unsupported cameras are
    // reported.
    if (requestedNames.isEmpty() || listOfRequests.isEmpty()) {
        fragment.showUnsupportedCamerasMessage(unsupportedCameraNames, requestsMode)
        return
    }
    // Keyed by camera id, so a repeated camera counts once toward progress.
    val processedRequests = LinkedHashMap<String, String>()
    val failedRequests = ArrayList<String>()
    val progressDialog = MaterialAlertDialogBuilder(fragment.requireContext()).apply {
        // Only modes 0 and 1 are accepted. Any other value throws before the dialog is shown.
        val titleId = when (requestsMode) {
            0 -> if (enable) {
                R.string.camera_requests_mode0_enable_title
            } else {
                R.string.camera_requests_mode0_disable_title
            }
            1 -> if (enable) {
                R.string.camera_requests_mode1_enable_title
            } else {
                R.string.camera_requests_mode1_disable_title
            }
            else -> throw IllegalArgumentException("Unknown CameraRequestsMode")
        }
        setTitle(fragment.getString(titleId))
        // The first message is built with a processed count of 0.
        setMessageText(fragment.buildSelectionTitle(requestedNames, processedRequests.size))
        // Cancel cancels the receiver scope rather than only closing the dialog.
        setNegativeButton(R.string.cancel_button) { _, _ -> this@runCameraCommand.cancel() }
        setCancelable(false)
    }.show()
    // supervisorScope returns only after every launched request finishes, and one failing child
    // does not cancel the others.
    supervisorScope {
        for (param in listOfRequests) {
            launch {
                try {
                    param.call.executeAsync()
                } catch (ex: NetworkError) {
                    // Only NetworkError is recorded as a failure here.
                    failedRequests.add(param.cameraName)
                }

                // This runs after both success and failure, so progress counts attempts: with 3
                // distinct cameras and one failure, the count still reaches 3.
                processedRequests[param.cameraId] = param.cameraName
                progressDialog.setMessage(fragment.buildSelectionTitle(requestedNames, processedRequests.size))
            }
        }
    }
    // The list is refreshed before the dialog closes and before any result is shown.
    fragment.refreshCameraList()
    progressDialog.dismiss()
    if (failedRequests.isNotEmpty()) {
        // The retry-style callback re-enters the results flow with the original requests.
        fragment.showRequestsErrorDialog(failedRequests, unsupportedCameraNames, requestsMode, enable) { fragment.showCommandResults(requestedNames, unsupportedCameraNames, listOfRequests, methodToBeAlike) }
    } else {
        fragment.showUnsupportedCamerasMessage(unsupportedCameraNames, requestsMode)
        // The screen leaves selection for the data state only if it is still selecting.
        val stateOfSelection = fragment.state.value
        if (stateOfSelection is ScreenState.ContentState.Selection) {
            fragment.state.value = fragment.buildDataState(
                fragment.cameraStore.cameraMap, stateOfSelection.isUpdating
            )
        }
    }
    // Mode 1 also checks the notification settings of the affected cameras
    if (requestsMode == 1) {
        // If fetching the settings fails, this is only logged, and the flow falls through to the
        // snackbar.
        try {
            val notificationSettings = fragment.notificationSettings.updateAndGetNotificationSettings()
            if (enable) {
                val requestedCamerasUuids = listOfRequests.map { it.cameraId }
                // Only settings for cameras that were part of this batch are considered.
                val filteredNotificationsWithRequestedCameras = notificationSettings.filter { requestedCamerasUuids.contains(it.cameraId) }

                // Despite its name, this holds a count of requested cameras whose notification
                // channels are all turned off.
                val cameraName = filteredNotificationsWithRequestedCameras.count { NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(it) }
                if (cameraName > 0) {
                    val result = when {
                        // A count of 1 uses the single-camera text. Larger counts pass the number
                        // as a format argument.
                        cameraName == 1 -> fragment.getString(R.string.notifications_unavailable_one_cam).trimString()
                        else -> fragment.getString(R.string.notifications_unavailable_many, cameraName).trimString()
                    }

                    MaterialAlertDialogBuilder(fragment.requireContext()).apply {
                        setMessage(result)
                        setPositiveButton(R.string.ok_button, null)
                    }.show()
                    // Returning here skips the affected-cameras snackbar.
                    return
                }
            }
        } catch (e: NetworkError) {
            fragment.logger.e("Failed to update notification settings. Assuming that everything is OK")
        }
    }
    // The affected count is requests minus failures. For example, 5 requests with 2 failures
    // reports 3.
    CameraActionDialogs.showCamerasAffectedSnackbar(fragment.requireView(), requestsMode, enable, listOfRequests.size - failedRequests.size)
}
