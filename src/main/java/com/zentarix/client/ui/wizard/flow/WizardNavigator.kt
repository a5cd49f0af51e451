package com.zentarix.client.ui.wizard.flow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.camera.CameraId
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zentarix.client.data.wizard.camera.CameraRenameWorker
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.methods.qr.StepXError
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection
import com.zentarix.client.utility.CameraContextManager

/** Moves the add-camera wizard from one screen to the next; the screens share [WizardState.current]. */
object WizardNavigator {

    /** Opens a step of the wizard on top of the current screen. */
    @JvmStatic
    fun startStep(activity: Activity, step: Class<*>) {
        activity.startActivity(Intent(activity, step))
    }

    /**
     * Attaches the camera by the serial number or MAC address already known (scanned): the wired
     * connection steps follow.
     */
    @JvmStatic
    fun startWithAttachmentCode(activity: Activity, attachmentCode: String?, state: WizardState) {
        state.attachmentCode = attachmentCode
        WizardState.current = state
        state.registerStep(WiredCameraConnection::class.java)
        startStep(activity, WiredCameraConnection::class.java)
    }

    @JvmStatic
    fun navigateTo(activity: Activity, screen: Class<*>) = startStep(activity, screen)

    @JvmStatic
    fun openScreen(activity: Activity, screen: Class<*>) = startStep(activity, screen)

    /** The Wi-Fi steps failed for the camera: the error step offers to try again. */
    @JvmStatic
    fun showErrorStep(activity: Activity, camera: CameraContext, cameraId: String, wizardId: String, state: WizardState) {
        state.registerStep(StepXError::class.java)
        startStep(activity, StepXError::class.java)
    }

    /** Leaving the error step: the Wi-Fi steps end on their next screen, or the wizard ends. */
    @JvmStatic
    fun navigateBack(activity: Activity, success: Boolean, wizardId: String, state: WizardState, cameraId: String) {
        val next = state.nextScreen
        if (next != null) {
            state.nextScreen = null
            returnTo(activity, next, null)
        } else {
            finishWizard(activity, success, state.callerScreen, state, state.resultExtras)
        }
    }

    /** Keeps the Wi-Fi network chosen for the camera. */
    @JvmStatic
    fun saveResult(ssid: String?, securityName: String?, password: String?, state: WizardState) {
        state.ssid = ssid
        state.wifiSecurity = securityName
        state.password = password
    }

    /** Ends the wizard on the screen it was opened from (the main screen when unknown). */
    @JvmStatic
    fun finishWizard(activity: Activity, success: Boolean, callerScreen: Class<*>?, state: WizardState, resultExtras: Bundle?) {
        WizardState.current = WizardState()
        returnTo(activity, callerScreen ?: MainActivity::class.java, resultExtras)
    }

    /**
     * Ends the wizard on the main screen; with goToLiveView the attached camera's live video opens
     * on top of it.
     */
    @JvmStatic
    fun finishWizard(activity: Activity, goToLiveView: Boolean, cameras: CamerasProvider, state: WizardState, cameraRegistry: CameraContextManager) {
        WizardState.current = WizardState()
        returnTo(activity, MainActivity::class.java, null)
        val serverId = state.serverId
        if (goToLiveView && serverId != null) {
            PlayerLaunchBuilder("WizardNavigator", cameras, cameraRegistry)
                .forServerCamera(serverId, state.cameraId)
                .start(activity)
        }
    }

    /** Gives the attached camera the name typed for it, then ends the wizard as [finishWizard]. */
    @JvmStatic
    fun renameCameraAndFinish(
        activity: Activity,
        name: String,
        goToLiveView: Boolean,
        cameras: CamerasProvider,
        cameraRegistry: CameraContextManager,
        state: WizardState,
    ) {
        val serverId = state.serverId
        if (serverId != null) {
            val cameraId = CameraId.format(serverId, state.cameraId)
            val work = OneTimeWorkRequest.Builder(CameraRenameWorker::class.java)
                .addTag("CameraRename")
                .setInputData(CameraRenameWorker.buildInputData(cameraId, state.cameraName.orEmpty(), name))
                .build()
            WorkManager.getInstance(activity)
                .enqueueUniqueWork("RenameCamera($cameraId)", ExistingWorkPolicy.REPLACE, work)
            cameras.forCamera(cameraId).setName(name)
            state.cameraName = name
        }
        finishWizard(activity, goToLiveView, cameras, state, cameraRegistry)
    }

    /** Back to [screen] below in the task (the wizard's screens above it close), with [extras]. */
    private fun returnTo(activity: Activity, screen: Class<*>, extras: Bundle?) {
        val intent = Intent(activity, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        extras?.let { intent.putExtras(it) }
        activity.startActivity(intent)
    }
}
