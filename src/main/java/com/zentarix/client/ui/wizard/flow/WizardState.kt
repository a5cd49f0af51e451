package com.zentarix.client.ui.wizard.flow

import android.os.Bundle
import com.zentarix.client.ui.wizard.connection.ConnectionWatcher
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod
import com.zentarix.sdk.network.data.v4.AttachmentMethod
import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.DeviceModel
import java.util.UUID

/**
 * One run of the add-camera wizard: the chosen vendor and model, the ways it can be attached and
 * the chosen one, the camera's serial number or MAC address, and the steps the run went through.
 * The wizard's screens share the run in [current].
 */
class WizardState {

    var vendor: CameraVendor? = null
        private set

    /** The chosen camera model; null until one is chosen or recognised. */
    var modelInfo: CameraModel? = null
        private set

    /** The attachment methods offered for the model, in the model's order. */
    var attachmentMethods: List<AttachmentMethod> = emptyList()
        private set

    var attachmentMethod: AttachmentMethod? = null
        private set

    /** The serial number or MAC address the camera is attached with; null until known. */
    var attachmentCode: String? = null

    /** Identifies this run; the Wi-Fi steps hand it on with the camera. */
    val wizardId: String = UUID.randomUUID().toString()

    /** The screen the wizard was opened from, and the extras it gets back when the wizard ends. */
    var callerScreen: Class<*>? = null
    var resultExtras: Bundle? = null

    /** The device model the cloud recognised from the camera's sticker; null when not scanned. */
    var deviceModel: DeviceModel? = null

    /** The chosen model's name and form factor. */
    val deviceInfo: CameraModel? get() = modelInfo

    /** What the model supports, as far as the run knows it. */
    val capabilities: Capabilities get() = Capabilities(deviceModel?.is5ghzWifiAvailable == true)

    /** The camera's name in the account; null until known. */
    var cameraName: String? = null

    /** The cloud's attachment of the camera, requested once per run. */
    var attachmentToken: AttachmentToken? = null

    /** The attached camera (its server and number), once it showed up in the account. */
    var serverId: String? = null
    var cameraId: Int = 0

    /** Why the wired connection failed; null while it has not. */
    var connectionError: ConnectionWatcher.ErrorType? = null

    /** How the camera moves onto Wi-Fi, and how far it got. */
    var connectionMethod: ChangeConnectionMethod? = null
    var connectionState: ConnectionState = ConnectionState.NA

    /** The Wi-Fi reconnection's state: the same as [connectionState]. */
    var reconnectState: ConnectionState by ::connectionState

    /** The Wi-Fi network chosen for the camera, its password and the name of its security. */
    var ssid: String? = null
    var password: String? = null
    var wifiSecurity: String? = null

    /** The network the camera moved to: the chosen one. */
    val wifiNetworkName: String? get() = ssid

    var wifiSetupSupported: Boolean = false

    var registeredCamera: Camera? = null

    /** The screen the Wi-Fi steps end on; null for the wizard's own end. */
    var nextScreen: Class<*>? = null

    /** The camera is on the chosen network already: the Wi-Fi steps have nothing left to do. */
    fun shouldFinish(): Boolean = connectionState == ConnectionState.SUCCESS

    /** The steps registered in this run, first one first. */
    private val steps = ArrayList<Class<*>>()

    fun selectModel(vendor: CameraVendor, model: CameraModel) {
        this.vendor = vendor
        modelInfo = model
        attachmentMethods = model.attachmentMethods.orEmpty()
        attachmentMethod = null
    }

    fun selectAttachmentMethod(method: AttachmentMethod) {
        attachmentMethod = method
    }

    /** A step is registered once; registering it again keeps its first place. */
    fun registerStep(step: Class<*>) {
        if (step !in steps) steps.add(step)
    }

    enum class ConnectionState {
        NA,
        SUCCESS,
        FAILED,
        /** Failed, and the camera is no longer on its former network. */
        FAILED_CONNECTION_LOST,
        /** Failed, and the camera is back on its former network. */
        FAILED_CONNECTION_RESTORED;

        companion object {
            @JvmStatic
            fun isFailed(state: ConnectionState?): Boolean =
                state == FAILED || state == FAILED_CONNECTION_LOST || state == FAILED_CONNECTION_RESTORED
        }
    }

    class Capabilities(private val wifi5ghzAvailable: Boolean) {
        fun is5ghzWifiAvailable(): Boolean = wifi5ghzAvailable
    }

    companion object {
        /** The run the wizard's screens work on; a new wizard starts a new one. */
        @JvmStatic
        var current: WizardState = WizardState()
    }
}
