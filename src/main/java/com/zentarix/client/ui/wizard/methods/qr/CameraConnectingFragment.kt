/*
 * Hosts the camera-connecting step of the wizard as a Compose screen and turns the view model's
 * connection events into navigation. The view model is built lazily from the wizard's graph-scoped
 * session state. The screen reads its LED color and sends cancel clicks back to it. Each state
 * emitted on its event flow picks one destination. Events are collected only after the host
 * activity is created, and collection pauses while the fragment is below STARTED and resumes when
 * it returns.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import wizard.WizardViewModel
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.methods.qr.CameraConnectingViewModel.ConnectionState
import com.zentarix.client.utility.AppUtils
import app.ext2.awaitCreated
import kotlinx.coroutines.launch

class CameraConnectingFragment : Fragment() {

    //<editor-fold defaultstate="collapsed" desc="Initialization">
    private val viewModel: CameraConnectingViewModel by viewModels {
        // The factory takes its dependencies from the session view model scoped to the wizard's
        // navigation graph, which must be on the back stack when the factory first runs, or the
        // lookup throws.
        val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
        CameraConnectingViewModel.ViewModelFactory(
            wizardViewModel.attachmentTracker,
            wizardViewModel.cameraModelInfo
        )
    }
    //</editor-fold>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The controller is looked up once, before the coroutine starts, and the same instance is
        // reused for every event the collector handles.
        val localNavController = findNavController()
        lifecycleScope.launch {
            // wait for the host activity to be created
            requireActivity().awaitCreated()
            // Listen on events
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect {
                    // Each event leads to exactly one navigate call. For CameraConnected, the
                    // event's name and id are passed on as arguments to the connected screen.
                    when (it) {
                        ConnectionState.CancelRequested -> localNavController.navigate(
                            CameraConnectedDirections.actionToCancelled()
                        )

                        is ConnectionState.CameraConnected -> localNavController.navigate(
                            TurnOnCameraDirections.actionToCameraConnectedScreen(
                                cameraName = it.cameraName,
                                cameraId = it.cameraId
                            )
                        )

                        ConnectionState.Connecting -> localNavController.navigate(
                            TurnOnCameraDirections.actionToWizardDone()
                        )
                    }

                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Disposing the composition with the view tree's lifecycle releases it when the
            // fragment's view is destroyed, even if the fragment itself stays on the back stack
            // and later builds a new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    CameraConnectingScreen(
                        ledColor = viewModel.ledColor,
                        onCancelConnectionClick = { viewModel.cancelConnectionClicked() },
                    )
                }
            }
        }
    }
}
