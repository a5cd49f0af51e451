/*
 * Starts a coroutine on the main dispatcher, tied to the view model's scope, that watches the
 * subclass's attached flow. While the latest value is true, it passes each attachment state to
 * handleAttachmentState; a false value stops that forwarding.
 */
package wizard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseCameraConnectingViewModel(
    attachmentTracker: CameraAttachmentTracker
) : ViewModel() {
    init {
        // Dispatched (not immediate): observeAttached() reads the subclass's event flow, which is
        // only initialised after this base constructor has run.
        viewModelScope.launch(Dispatchers.Main) {
            observeAttached()
                .collectLatest { attached ->
                    if (!attached) {
                        return@collectLatest
                    }

                    // Suspends until the tracker flow ends or until collectLatest cancels it when
                    // the next attached value arrives.
                    attachmentTracker.stateFlow.collect(this@BaseCameraConnectingViewModel::handleAttachmentState)
                }
        }
    }

    protected abstract fun observeAttached(): Flow<Boolean>

    protected abstract suspend fun handleAttachmentState(state: AttachmentState)
}
