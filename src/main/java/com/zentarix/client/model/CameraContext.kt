/*
 * Wraps one camera, identified by server id and camera number, as a handle on its data: the camera
 * feed from CamerasProvider plus separate network controllers for the motion detector, sound
 * detector, IR LED, LED and microphone sensitivity plugins. Each controller getter first runs
 * checkTransientField, which rebuilds the transient controllers under a lock whenever checker is
 * null, as it would be after JVM deserialization. Value getters read the controller's current
 * LiveData value, so they return null until a call has delivered one. The motion detector is
 * layered as loaded, actual and modified values for editing. updateCameraWithUi restarts the feed
 * call behind a loading dialog and routes the outcome to the caller's callbacks or a retry dialog.
 */
package com.zentarix.client.model

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.camera.CameraId
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.di.zentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.GeneratedNetworkCallController
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.client.utility.setMessageRes
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.networkcall.CallStatusListener
import java.util.NoSuchElementException
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CameraContext(
    val serverId: String,
    val cameraIdOnly: Int
) : KoinComponent {

    /**
     * Computed once from the constructor values; it is the key for every CamerasProvider lookup
     * and every plugin request below.
     */
    val cameraId: String = CameraId.format(serverId, cameraIdOnly)

    /**
     * JVM serialization skips transient fields, so a restored instance has checker null and the
     * lateinit controllers unset; checkTransientField treats null here as the signal to rebuild
     * them.
     */
    @Transient
    private var checker: Any? =
        Any() // аккумулируем java семантику сериализации в kotlin через гетеры/сетеры

    @Transient
    private lateinit var cameraFeedValue: NetworkCallController<Camera>

    @Transient
    private lateinit var motionDetectorLiveDataValue: GeneratedNetworkCallController<MotionDetector>

    @Transient
    private lateinit var soundDetectorLiveDataValue: GeneratedNetworkCallController<SoundDetector>

    @Transient
    private lateinit var irLedLiveDataValue: GeneratedNetworkCallController<IrLed>

    @Transient
    private lateinit var ledLiveDataValue: GeneratedNetworkCallController<Led>

    @Transient
    private lateinit var micSensitivityLiveDataValue: GeneratedNetworkCallController<Int>

    var cameraInfo: PublicCameraInfo? = null

    /**
     * Override of the loaded motion detector, set only through setMotionDetector; null means
     * actualMotionDetector falls back to the loaded value.
     */
    private var actualMotionDetectorValue: MotionDetector? = null

    /**
     * Edited copy; null means modifiedMotionDetector falls back to actualMotionDetector.
     */
    private var modifiedMotionDetectorValue: MotionDetector? = null

    private fun checkTransientField() {
        // аккумулируем java семантику сериализации в kotlin через гетеры/сетеры
        if (checker == null) {
            // The outer null check skips locking on the common path; the inner one stops two
            // threads from both rebuilding the controllers.
            synchronized(lock) {
                // повторяем условие в реальной проверке
                // чтобы не было ситуации когда переменную уже проверили и синхроннизация наступила после её checker = null сбросила
                if (checker == null) {
                    initTransientFields()
                    checker = Any()
                }
            }
        }
    }

    /**
     * Monitor for the rebuild in checkTransientField; unlike the fields it guards, it is not
     * marked transient.
     */
    private val lock = Any()

    /**
     * Must stay identical to the init block: a controller added only there would stay unset on a
     * restored instance, and its getter would throw UninitializedPropertyAccessException.
     */
    private fun initTransientFields() {
        cameraFeedValue =
            get<CamerasProvider>().getCameraAsLiveData(cameraId)
        motionDetectorLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getMotionDetectorPlugin(cameraId) }
        soundDetectorLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getSoundDetectorPlugin(cameraId) }
        irLedLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getIrLedPlugin(cameraId) }
        ledLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getLedPlugin(cameraId) }
        micSensitivityLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getMicrophoneSensitivityPlugin(cameraId) }
    }

    /**
     * Each plugin controller gets a lambda building the request for this cameraId; the !! on
     * api5Service throws whenever a lambda runs while the SDK has no v5 service.
     */
    init {
        cameraFeedValue = get<CamerasProvider>().getCameraAsLiveData(cameraId)
        motionDetectorLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getMotionDetectorPlugin(cameraId) }
        soundDetectorLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getSoundDetectorPlugin(cameraId) }
        irLedLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getIrLedPlugin(cameraId) }
        ledLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getLedPlugin(cameraId) }
        micSensitivityLiveDataValue =
            GeneratedNetworkCallController { zentarixNetworkSdk.api5Service!!.getMicrophoneSensitivityPlugin(cameraId) }
    }

    /**
     * Reads the provider's map on every call, so the result tracks the current map; call
     * isCameraPresent first to avoid the exception.
     */
    @Throws(NoSuchElementException::class)
    fun getCameraAndServer(camerasProvider: CamerasProvider): Pair<Server, com.zentarix.sdk.network.data.v4.camera.Camera> =
            camerasProvider.cameraMap[cameraId] ?: throw NoSuchElementException("Video server and/or camera not found by id '$cameraId'")

    val cameraFeed: NetworkCallController<Camera>
        get() {
            checkTransientField()
            return cameraFeedValue
        }

    /**
     * Null until the feed has delivered a camera.
     */
    val api5Camera: Camera?
        get() {
            checkTransientField()
            return cameraFeed.liveData().value
        }

    /**
     * Resolves CamerasProvider through Koin and repeats the map lookup on each read.
     */
    @get:Throws(NoSuchElementException::class)
    val camera: com.zentarix.sdk.network.data.v4.camera.Camera
        get() = getCameraAndServer(get<CamerasProvider>()).second

    @get:Throws(NoSuchElementException::class)
    val server: Server
        get() = getCameraAndServer(get<CamerasProvider>()).first

    val motionDetectorLiveData: GeneratedNetworkCallController<MotionDetector>
        get() {
            checkTransientField()
            return motionDetectorLiveDataValue
        }

    val motionDetector: MotionDetector?
        get() = motionDetectorLiveData.liveData().value

    /**
     * Example: loaded A, then setMotionDetector(B) makes actual and modified B; setting
     * modifiedMotionDetector to C leaves actual B, and setting it back to null returns B again.
     */
    val actualMotionDetector: MotionDetector?
        get() = actualMotionDetectorValue ?: motionDetector

    /**
     * Resets the edit as well, so both layers start from the same value.
     */
    fun setMotionDetector(motionDetector: MotionDetector) {
        actualMotionDetectorValue = motionDetector
        modifiedMotionDetectorValue = motionDetector
    }

    var modifiedMotionDetector: MotionDetector?
        get() = modifiedMotionDetectorValue ?: actualMotionDetector
        set(motionDetector) {
            this.modifiedMotionDetectorValue = motionDetector
        }

    val soundDetectorLiveData: GeneratedNetworkCallController<SoundDetector>
        get() {
            checkTransientField()
            return soundDetectorLiveDataValue
        }

    val soundDetector: SoundDetector?
        get() = soundDetectorLiveData.liveData().value

    val irLedLiveData: GeneratedNetworkCallController<IrLed>
        get() {
            checkTransientField()
            return irLedLiveDataValue
        }

    val irLed: IrLed?
        get() = irLedLiveData.liveData().value

    val ledLiveData: GeneratedNetworkCallController<Led>
        get() {
            checkTransientField()
            return ledLiveDataValue
        }

    val led: Led?
        get() = ledLiveData.liveData().value

    /**
     * Returns the provider's editor for this cameraId, which changes the provider's copy rather
     * than this object.
     */
    fun getCameraInMemoryUpdater(camerasProvider: CamerasProvider): CamerasProvider.CameraEditor =
            camerasProvider.forCamera(cameraId)

    fun isCameraPresent(camerasProvider: CamerasProvider): Boolean =
            camerasProvider.cameraMap.containsKey(cameraId)

    val micSensitivityLiveData: GeneratedNetworkCallController<Int>
        get() {
            checkTransientField()
            return micSensitivityLiveDataValue
        }

    val micSensitivity: Int?
        get() = micSensitivityLiveData.liveData().value

    fun updateCameraWithUi(
            activity: AppCompatActivity, onSuccess: (Camera) -> Unit, onError: (NetworkError?) -> Boolean) {
        // The coroutine starts only while the activity is at least STARTED, so the dialog and call
        // wait until then.
        activity.lifecycleScope.launchWhenStarted {
            // The continuation resumes once the call completes, so later statuses are ignored by
            // this observer. If the lifecycle scope cancels it first, that cancellation is what
            // runs the invokeOnCancellation cleanup.
            suspendCancellableCoroutine<Unit> {
                // Not cancelable by back or outside touch; the negative button has no listener of
                // its own.
                val loadingDialog = MaterialAlertDialogBuilder(activity)
                    .apply { setMessageRes(R.string.dialog_loading_msg) }
                    .setNegativeButton(R.string.common_cancel, null)
                    .setCancelable(false)
                    .show()
                // Registered before restartCall so this observer sees the statuses of the new
                // call.
                cameraFeed.observe(activity) { _, status: CallStatusListener.CallStatus, newValue: Camera?, error: NetworkError? ->
                    if (!isActive) return@observe
                    // Runs for both outcomes, so the dialog closes and the coroutine resumes
                    // before either callback fires.
                    if (status.isCompleted) {
                        loadingDialog.dismiss()
                        // The isActive guard keeps a second completed status from resuming the
                        // continuation again, which would throw.
                        if (it.isActive) it.resume(Unit)
                    }
                    if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                        // Assumes a succeeded call always carries a camera; a null value throws
                        // here.
                        onSuccess(newValue!!)
                    } else if (status == CallStatusListener.CallStatus.FAILED) {
                        // onError returns true when it has handled the error itself; false falls
                        // through to the default retry dialog.
                        if (!onError(error)) {
                            val dialog = MaterialAlertDialogBuilder(activity)
                            dialog.setTitle(R.string.cameraSettingsActivity_error_title)
                            dialog.setMessage(R.string.cameraSettingsActivity_error_message)
                            // Retry calls this method again, launching a new coroutine and adding
                            // a new observer; older observers return early because their
                            // coroutines have finished.
                            dialog.setPositiveButton(R.string.common_retry) { _, _ ->
                                updateCameraWithUi(activity, onSuccess, onError)
                            }
                            dialog.setNegativeButton(R.string.common_close, null)
                            dialog.show()
                        }
                    }
                }
                cameraFeed.restartCall()
                // Covers the lifecycle scope ending before the call completes, so neither the
                // dialog nor the request outlives the activity.
                it.invokeOnCancellation {
                    loadingDialog.dismiss()
                    cameraFeed.cancelCall()
                }
            }
        }
    }
}
