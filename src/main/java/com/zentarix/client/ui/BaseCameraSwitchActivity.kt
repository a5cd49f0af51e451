/*
 * An abstract activity base that switches a camera's recording (power) or notifications through a
 * presenter of type `T` and reports progress and failures with dialogs. `sendRequest` builds a
 * progress dialog for each network call, stores it in `dialogsByCall` under that call, enqueues
 * the call and shows the dialog. `setPower` and `switchPowerWithNotifications` send the change
 * through `cameraParamsRequestExecutor` with listeners that switch to the UI thread. On success,
 * `scheduleCameraChange` hands the subclass hook `onCameraPowerChanged` a finish action that
 * closes the dialog and shows a snackbar. On failure, the listener closes the dialog and offers a
 * retry.
 */
package com.zentarix.client.ui

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import app.camera.CameraId
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import com.zentarix.client.utility.cameras.CameraActionDialogs
import com.zentarix.client.utility.cameras.CameraPowerPresenter
import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest
import com.zentarix.client.utility.cameras.CameraRequestView
import com.zentarix.client.utility.setMessageText
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

abstract class BaseCameraSwitchActivity<T : CameraPowerPresenter> : ToolbarActivity(), CameraRequestView {

    /**
     * Holds each scheduled camera-change runnable until it runs. Each runnable removes itself
     * while holding the lock on this set.
     */
    protected val pendingActions: MutableSet<Runnable> = HashSet()
    /**
     * Keys may be null because a listener can report a null call. Weak references let a dialog be
     * collected; `dismissCallDialog` then has nothing to close.
     */
    private val dialogsByCall = HashMap<NetworkCall<*>?, WeakReference<Dialog?>>()
    private val notificationSettingsStatusInteractor: NotificationSettingsStatusInteractor by inject()
    /**
     * A `lateinit` property, so it must be assigned before `setPower` or `setNotifications` runs,
     * or it throws `UninitializedPropertyAccessException`.
     */
    protected lateinit var cameraParamsRequestExecutor: T

    override fun sendRequest(
        requestParams: CameraActionRequest,
        callback: CallStatusListener<*>
    ) {
        val cameraName = requestParams.cameraName
        // Mode 0 is recording (power) and mode 1 is notifications. The two branches differ only in
        // the dialog title.
        when (requestParams.mode) {
            // recording (power) mode
            0 -> {
                //progress dialog
                val dialog: AlertDialog =
                    if (requestParams.enable) showProgressDialog(
                        getString(R.string.resume_recording_camera_dialog_title),
                        getString(R.string.please_wait_dialog_message, cameraName),
                        requestParams.call
                    ) else showProgressDialog(
                        getString(R.string.pause_recording_camera_dialog_title),
                        getString(R.string.please_wait_dialog_message, cameraName),
                        requestParams.call
                    )
                // The dialog is registered before the call is enqueued, so a status reported for
                // this call can find the dialog and dismiss it.
                dialogsByCall[requestParams.call] = WeakReference(dialog)
                requestParams.call.enqueue(callback)
                dialog.show()
            }
            // notifications mode
            1 -> {
                //progress dialog
                val dialog: AlertDialog =
                    if (requestParams.enable) showProgressDialog(
                        getString(R.string.enable_notifications),
                        getString(R.string.please_wait_dialog_message, cameraName),
                        requestParams.call
                    ) else showProgressDialog(
                        getString(R.string.disable_notifications),
                        getString(R.string.please_wait_dialog_message, cameraName),
                        requestParams.call
                    )
                dialogsByCall[requestParams.call] = WeakReference(dialog)
                requestParams.call.enqueue(callback)
                dialog.show()
            }
            else -> {
                // Any mode other than 0 or 1 is rejected here, before any dialog is created.
                throw RuntimeException("Unknown action")
            }
        }
    }

    override fun setNotifications(
        enable: Boolean,
        duration: Long,
        server: Server,
        camera: Camera,
        onDismissRunnable: Runnable?
    ) {
        switchPowerWithNotifications(
            enable = enable,
            duration = duration,
            server = server,
            camera = camera,
            onSuccessRunnable = null,
            onDismissRunnable = onDismissRunnable
        )
    }

    /**
     * Unlike `setNotifications`, this also takes `onSuccessRunnable`, which runs on success. Every
     * retry repeats the status lookup and the channel check below.
     */
    protected fun switchPowerWithNotifications(
        enable: Boolean,
        duration: Long,
        server: Server,
        camera: Camera,
        onSuccessRunnable: Runnable?,
        onDismissRunnable: Runnable?,
    ) {
        val cameraId = CameraId.format(server.id, camera.id)

        // With no known status nothing is sent, no dialog appears and `onDismissRunnable` is not
        // run.
        val cameraNotificationSettings = notificationSettingsStatusInteractor
            .getNotificationsStatus(cameraId)
            ?: return

        val isNeedToShowToggleSettings =
            NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(cameraNotificationSettings)

        // If every notification channel is off, the settings screen opens instead of sending a
        // request.
        if (isNeedToShowToggleSettings) {
            NotificationsOptionsController.launchFor(this, cameraId)
            return
        }

        // Retries repeat the same request with the same onSuccessRunnable and onDismissRunnable.
        val onRetry = Runnable {
            switchPowerWithNotifications(enable, duration, server, camera, onSuccessRunnable, onDismissRunnable)
        }
        // Only `SUCCEEDED` and `FAILED` are handled; any other status is ignored.
        val listener: CallStatusListener<Any> = object : CallStatusListener<Any> {
            override fun onChanged(
                responseCall: NetworkCall<Any>?,
                status: CallStatus,
                responseBody: Any?,
                error: NetworkError?
            ) {
                runOnUiThread {
                    // Once the activity is finishing, no dialog or snackbar is shown.
                    if (isFinishing) return@runOnUiThread

                    if (status == CallStatus.SUCCEEDED) {
                        // Mode 1 and a count of 1 make the snackbar report one camera's
                        // notifications.
                        scheduleCameraChange(responseCall, camera, 1, enable, 1)
                        // This runs right after the change is scheduled, not when the subclass
                        // invokes its finish action.
                        onSuccessRunnable?.run()
                    } else if (status == CallStatus.FAILED) {
                        dismissCallDialog(responseCall)
                        val title = resources
                            .getQuantityString(
                                if (enable) R.plurals.cannot_enable_notifications else R.plurals.cannot_disable_notifications,
                                1,
                                1
                            )
                        showRetryDialog(
                            title = title,
                            message = getString(R.string.unable_to_communicate_with) + ' ' + camera.name,
                            onRetry = onRetry,
                            onDismissRunnable = onDismissRunnable
                        )
                    }
                }
            }
        }
        // With no cached camera, a `FAILED` status with a null call is reported directly, so the
        // user still gets the retry dialog.
        val cameraSlice = cameraRepository.getCachedCamera(cameraId)
        if (cameraSlice == null) {
            val message = "Failed to switch power, camera slice not found"
            logger.warn(message)
            listener.onChanged(null, CallStatusListener.CallStatus.FAILED, null, null)
        } else {
            cameraParamsRequestExecutor.applyNotificationSettings(enable, cameraSlice, duration, listener)
        }
    }

    /**
     * Follows the same flow as `switchPowerWithNotifications` with mode 0, but skips the
     * notification-status check and has no success runnable.
     */
    override fun setPower(
        enable: Boolean,
        duration: Long,
        server: Server,
        camera: Camera,
        onDismissRunnable: Runnable?
    ) {
        val onRetry = Runnable { setPower(enable, duration, server, camera, onDismissRunnable) }
        val listener = object : CallStatusListener<Void> {
            override fun onChanged(
                responseCall: NetworkCall<Void>?,
                status: CallStatus,
                responseBody: Void?,
                error: NetworkError?
            ) {
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread

                    if (status == CallStatus.SUCCEEDED) {
                        scheduleCameraChange(responseCall, camera, 0, enable, 1)
                    } else if (status == CallStatus.FAILED) {
                        dismissCallDialog(responseCall)
                        // Resuming uses a plural resource with quantity 1; pausing uses a plain
                        // string.
                        val title = if (enable) resources.getQuantityString(
                            R.plurals.cant_resume_recording_cameras,
                            1,
                            1
                        ) else getString(R.string.cant_pause_recording_cameras)
                        showRetryDialog(
                            title = title,
                            message = getString(R.string.unable_to_communicate_with) + ' ' + camera.name,
                            onRetry = onRetry,
                            onDismissRunnable = onDismissRunnable
                        )
                    }
                }
            }
        }

        val cameraId = CameraId.format(server.id, camera.id)
        val cameraSlice = cameraRepository.getCachedCamera(cameraId)
        if (cameraSlice == null) {
            val message = "Failed to switch power, camera slice not found"
            logger.warn(message)
            listener.onChanged(null, CallStatusListener.CallStatus.FAILED, null, null)
        } else {
            cameraParamsRequestExecutor.applyCameraPower(enable, cameraSlice, duration, listener)
        }
    }

    private fun dismissCallDialog(call: NetworkCall<*>?) {
        // Removing the entry first makes a second dismissal for the same call a no-op.
        val dialogRef = dialogsByCall.remove(call) ?: return
        dialogRef.get()?.dismiss()
    }


    private fun scheduleCameraChange(
        call: NetworkCall<*>?,
        camera: Camera,
        mode: Int,
        enable: Boolean,
        camerasCount: Int
    ) {
        // The runnable passes itself to `remove`, so it must be an object expression rather than a
        // lambda.
        var action = object : Runnable {
            override fun run() {
                synchronized(pendingActions) {
                    pendingActions.remove(this)
                    if (isFinishing) {
                        return
                    }
                    onCameraPowerChanged(
                        camera,
                        createFinishAction(call, mode, enable, camerasCount)
                    )
                }
            }
        }
        // The action is registered and then run at once on the same thread, so it leaves the set
        // again before this method returns.
        pendingActions.add(action)
        action.run()
    }

    private fun createFinishAction(
        call: NetworkCall<*>?,
        mode: Int,
        enable: Boolean,
        camerasCount: Int
    ): Runnable {
        // The subclass runs this runnable when it has applied the change. For mode 0, `enable`
        // true and a count of 1, it closes the call's dialog and shows the snackbar for one
        // camera.
        return Runnable {
            if (!isFinishing) {
                dismissCallDialog(call)
                CameraActionDialogs.showCamerasAffectedSnackbar(
                    findViewById(android.R.id.content),
                    mode,
                    enable,
                    camerasCount
                )
            }
        }
    }

    //=================== Progress Dialog ==================

    private fun showProgressDialog(
        title: CharSequence,
        message: CharSequence,
        call: NetworkCall<*>
    ): AlertDialog {
        // Returns the dialog without showing it; the caller shows it after enqueueing the call.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessageText(message)
        // Cancel stops the network call. The dialog is non-cancelable, so back presses and outside
        // taps cannot close it.
        builder.setNegativeButton(R.string.cancel) { dialogInterface, i ->
            call.cancel()
        }
        builder.setCancelable(false)
        return builder.create()
    }

    //=================== Retry Dialog ================
    protected fun showRetryDialog(
        title: CharSequence,
        message: CharSequence,
        onRetry: Runnable,
        onDismissRunnable: Runnable?,
    ) {
        // The `handled` flag ensures that a button press and the dismiss that follows it run at
        // most one callback.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        var handled = false
        builder.setPositiveButton(R.string.retry) { dialogInterface, i ->
            handled = true
            onRetry.run()
        }
        builder.setNegativeButton(R.string.close) { dialogInterface, i ->
            handled = true
            onDismissRunnable?.run()
        }
        // Pressing any button dismisses the dialog, so onDismissRunnable runs here only when the
        // dialog closes without a button press.
        builder.setOnDismissListener {
            if (!handled) onDismissRunnable?.run()
        }
        builder.show()
    }

    /**
     * Receives `onFinishRunnable`, which closes the progress dialog and shows the result snackbar
     * when run.
     */
    protected abstract fun onCameraPowerChanged(camera: Camera, onFinishRunnable: Runnable)
}
