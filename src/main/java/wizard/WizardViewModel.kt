package wizard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import attachments.AttachmentRepository
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v4.LedColor
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The add-camera session, scoped to the wizard's navigation graph (R.id.adding_camera_flow): the
 * camera model the user picked or scanned, and the tracker that follows the attachment of the
 * camera to the account. Every screen of the wizard reads it from the graph's view model store.
 */
class WizardViewModel : ViewModel(), KoinComponent {

    data class State(val modelInfo: CameraModelInfo? = null) {
        val modelName: String get() = modelInfo?.displayName.orEmpty()
        val ledColor: LedColor? get() = modelInfo?.scanningLedColor
    }

    /** Whether the camera already reached the account (the tracker reported success). */
    data class ConnectionState(val isConnectedOrConnecting: Boolean)

    var state: State = State()
        private set

    /** The picked model; throws IllegalStateException when no model was picked yet. */
    val cameraModelInfo: CameraModelInfo
        get() = checkNotNull(state.modelInfo) { "No camera model selected" }

    val attachmentTracker: CameraAttachmentTracker by lazy {
        CameraAttachmentTracker(viewModelScope, get<AttachmentRepository>(), get<CamerasProvider>())
    }

    val connectionState: ConnectionState
        get() = ConnectionState(attachmentTracker.stateFlow.value is AttachmentState.Success)

    fun selectModel(modelInfo: CameraModelInfo) {
        state = state.copy(modelInfo = modelInfo)
    }
}
