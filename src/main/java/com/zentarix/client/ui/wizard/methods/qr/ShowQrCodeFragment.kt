/*
 * Hosts a Compose screen in the camera-adding wizard and turns view model events into navigation.
 * The view model is built from the fragment arguments plus the attachment tracker and camera model
 * info of the WizardViewModel shared across the adding_camera_flow graph. Retry and next taps go
 * to the view model, whose state flow redraws the screen. Its events flow picks one of three
 * destinations through TurnOnCameraDirections.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.methods.qr.ShowQrCodeViewModel.ShowQrCodeState
import com.zentarix.client.utility.AppUtils
import app.ext2.awaitCreated
import kotlinx.coroutines.launch
import wizard.WizardViewModel

class ShowQrCodeFragment : Fragment() {

    /**
     * Created lazily on first access, so the graph-scoped WizardViewModel must already exist in
     * the back stack by then.
     */
    private val viewModel: ShowQrCodeViewModel by viewModels {
        // Graph-scoped view models are resolved only when the factory is requested
        val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
        ShowQrCodeViewModel.ShowQrCodeViewModelFactory(
            this,
            arguments,
            wizardViewModel.attachmentTracker,
            wizardViewModel.cameraModelInfo
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved once here, so later navigation inside the coroutine uses this fragment's
        // controller.
        val navController = findNavController()
        lifecycleScope.launch {
            // Event collection starts only after the activity reports it is created.
            requireActivity().awaitCreated()

            // flowWithLifecycle stops collecting below STARTED and resubscribes on return, so no
            // navigation is attempted while the fragment is in the background.
            viewModel.events
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        ShowQrCodeState.NextClicked -> {
                            navController.navigate(TurnOnCameraDirections.actionToWizardStep())
                        }
                        is ShowQrCodeState.CameraConnected -> {
                            navController.navigate(
                                TurnOnCameraDirections.actionToCameraConnectedScreen(
                                    event.cameraId,
                                    event.cameraName
                                )
                            )
                        }
                        ShowQrCodeState.Disconnected -> navController.navigate(TurnOnCameraDirections.actionToWizardDone())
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
        savedInstanceState: Bundle?,
    ) = ComposeView(requireContext()).apply {
        // Disposes the composition with the fragment's view lifecycle, not the fragment itself, so
        // a recreated view builds fresh content.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                // collectAsState recomposes ShowQrCodeScreen whenever the view model emits a new
                // state.
                viewModel.state.collectAsState().also { state ->
                    ShowQrCodeScreen(state.value,
                        onRetryClick = {
                            viewModel.refresh()
                        },
                        onNextClick = {
                            viewModel.nextClicked()
                        }
                    )
                }
            }
        }
    }
}
