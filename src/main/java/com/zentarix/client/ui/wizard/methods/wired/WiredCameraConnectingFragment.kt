/*
 * Shows a waiting screen with the camera picture while the wizard's attachment tracker runs, and
 * turns the view model's connection events into navigation. A connected camera leads to the
 * connected screen with its id and name. A failure leads to the not-connected screen with the
 * error type. Cancel pops the whole wired flow.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.ext2.awaitCreated
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.data.cameraImageRes
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.launch
import wizard.WizardViewModel

/**
 * Waits for the wired camera to reach the account (the session's attachment tracker), then opens
 * the connected or the not-connected screen. Cancel leaves the wired flow.
 */
class WiredCameraConnectingFragment : Fragment() {

    /**
     * The tracker and model info come from the WizardViewModel scoped to the adding_camera_flow
     * graph, so this screen watches the same attachment the earlier wizard steps set up.
     */
    private val viewModel: WiredCameraConnectingViewModel by viewModels {
        val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
        WiredCameraConnectingViewModel.Factory(wizardViewModel.attachmentTracker, wizardViewModel.cameraModelInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = findNavController()
        lifecycleScope.launch {
            // Events are collected only after awaitCreated returns. Until then any event waits in
            // the flow rather than being handled here.
            requireActivity().awaitCreated()
            viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    is WiredCameraConnectingViewModel.ConnectionEvent.CameraConnected -> navController.navigate(
                        WiredCameraWizardDirections.toConnectedScreen(event.cameraId, event.cameraName)
                    )

                    is WiredCameraConnectingViewModel.ConnectionEvent.CameraNotConnected -> navController.navigate(
                        WiredCameraWizardDirections.toNotConnectedScreen(event.errorType)
                    )

                    // Inclusive pop removes the wired_camera_flow graph and every screen in it,
                    // returning to the destination below the flow.
                    WiredCameraConnectingViewModel.ConnectionEvent.CancelClicked ->
                        navController.popBackStack(R.id.wired_camera_flow, true)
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
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                WiredCameraConnectingScreen(
                    imagePainter = painterResource(cameraImageRes(viewModel.getFormFactor(), PositionOrder.order[3])),
                    onCancelConnectionClick = viewModel::cancelConnectionClicked,
                )
            }
        }
    }
}
