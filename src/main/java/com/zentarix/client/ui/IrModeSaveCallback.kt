/*
 * Turns the states of an IR-LED mode save call into UI. Any completed state dismisses the progress
 * dialog. A failure shows an error dialog whose retry button runs the save again through
 * finishAfterConfirm, while success reloads the data that refreshIrModeItem reads and then closes
 * the screen without asking again.
 */
package com.zentarix.client.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zentarix.client.ResourceIds
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import dialog.AlertDialogBuilder

/**
 * Listens [NetworkCallState] events of updating IR-LED mode that are received from
 * v5 interface.
 */
internal class IrModeSaveCallback(
        private val dialog: AlertDialog,
        private val controller: IrLedSettingsController,
        private val camera: Camera
) : (NetworkCallState<Unit>) -> Unit {
    override fun invoke(event: NetworkCallState<Unit>) {
        onCallStateChanged(event)
    }

    private fun onCallStateChanged(event: NetworkCallState<Unit>) {
        val state = event.status
        // The dialog is dismissed for any completed state before the failure or success handling
        // below.
        if (state.isCompleted) {
            dialog.dismiss()
        }

        if (state === CallStatusListener.CallStatus.FAILED) {
            AlertDialogBuilder(controller).apply {
                setTitle(ResourceIds.common_error)
                val failure = event.networkError
                // The message is built from the network error together with the defaultSaveError
                // resource.
                setMessage(NetworkErrorMessage.getMessage(failure, ResourceIds.defaultSaveError,
                        controller))
                setPositiveButton(ResourceIds.global_try_again) { _: DialogInterface, _: Int -> controller.finishAfterConfirm() }
                setNegativeButton(ResourceIds.cancel, null)
            }.show()
        } else if (state === CallStatusListener.CallStatus.SUCCEEDED) {
            if (camera.hasCloudConfigFeature) {
                // Reloads the source that refreshIrModeItem reads for this camera type, so
                // the saved mode is fetched again.
                controller.createBaseCameraContext().cameraFeed.restartCall()
            } else {
                // Cameras without cloud config keep their mode in the separate IR-LED data, so
                // that call is restarted instead.
                controller.createBaseCameraContext().irLedLiveData.restartCall()
            }
            controller.finishWithoutConfirm()
        }
    }
}
