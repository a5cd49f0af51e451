/*
 * Shows a summary screen for the chosen camera model and sends the user into a wireless or wired
 * connection flow. The navigation arguments supply the connection types and an optional device id,
 * and a WizardViewModel shared across the adding_camera_flow graph supplies the model name. If
 * both connection types arrive, the screen gets one click handler per type. Otherwise it gets a
 * single Next handler that follows whichever type is present. Wired navigation changes the start
 * destination of the nested wired graph before it navigates, so that graph opens at the right
 * step.
 */
package com.zentarix.client.ui.wizard.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel

class CameraModelSummaryFragment : Fragment() {

    /**
     * Built lazily from the fragment's arguments bundle through
     * CameraModelSummaryFragmentArgs.fromBundle.
     */
    private val navArgs: CameraModelSummaryFragmentArgs by navArgs()
    /**
     * Scoped to the adding_camera_flow back stack entry, so every destination in that graph shares
     * this instance and the model name set earlier in the wizard is readable here.
     */
    private val viewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)

    private fun navigateToWired(
        navController: NavController,
        connectionType: WiredCameraConnectionType,
        deviceId: String?
    ) {
        // The as-cast throws if the id is missing or is not a nested graph. The start destination
        // must be set here, before navigate, because entering a nested graph opens it at its
        // current start destination.
        val wiredCameraFlow = navController.findDestination(R.id.wired_camera_flow) as NavGraph
        // A known device skips the connect step and opens its preview directly.
        if (deviceId == null) {
            wiredCameraFlow.setStartDestination(R.id.wired_camera_connect)
        } else {
            wiredCameraFlow.setStartDestination(R.id.wired_camera_preview)
        }
        navController.navigate(
            CameraModelSummaryFragmentDirections.actionToWiredConnectionFlow(
                connectionType = connectionType,
                deviceId = deviceId
            )
        )
    }

    private fun navigateToWireless(
        navController: NavController,
        connectionType: WirelessCameraConnectionType
    ) {
        // Only QrCode leads anywhere; a click with any other wireless type leaves the user on this
        // screen.
        if (connectionType == WirelessCameraConnectionType.QrCode) {
            navController.navigate(CameraModelSummaryFragmentDirections.actionToWirelessConnection())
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
    ): View {
        val composeView = ComposeView(requireContext())
        val connectionTypeWireless = navArgs.wirelessCameraConnectionType
        val connectionTypeWired = navArgs.wiredCameraConnectionType
        val cameraDeviceId = navArgs.deviceId

        // Fails view creation with IllegalStateException, so the two-button and Next branches
        // below can rely on at least one type being non-null.
        if (connectionTypeWireless == null && connectionTypeWired == null) {
            error("At least one of the camera connection types must be provided")
        }

        // Built only when both the wired type and a device id are present. A wired type with a
        // null deviceId gives null, and a device id without a wired type is ignored.
        val wiredCameraConnectionDataUiState =
            if (connectionTypeWired != null && cameraDeviceId != null) {
                WiredCameraConnectionDataUiState(
                    connectionType = connectionTypeWired,
                    data = cameraDeviceId
                )
            } else {
                null
            }

        val uiState = CameraModelSummaryUiState(
            modelName = viewModel.state.modelName,
            wiredCameraConnectionData = wiredCameraConnectionDataUiState
        )

        // Looked up once, outside composition, so the click lambdas reuse the same controller on
        // every recomposition.
        val navController = findNavController()
        composeView.run {
            // Disposes the composition when the view's lifecycle is destroyed rather than the
            // fragment's, matching the view returned from onCreateView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    // With both types present, each button routes to its own flow and no Next
                    // button is offered.
                    if (connectionTypeWireless != null && connectionTypeWired != null) {
                        CameraModelSummaryScreen(
                            uiState = uiState,
                            onWirelessConnectionClick = {
                                navigateToWireless(navController, connectionTypeWireless)
                            },
                            onWiredConnectionClick = {
                                navigateToWired(
                                    navController = navController,
                                    connectionType = connectionTypeWired,
                                    deviceId = cameraDeviceId
                                )
                            }
                        )
                    } else {
                        CameraModelSummaryScreen(
                            uiState = uiState,
                            onNextClick = {
                                if (connectionTypeWireless != null) {
                                    navigateToWireless(navController, connectionTypeWireless)
                                } else if (connectionTypeWired != null) {
                                    navigateToWired(
                                        navController = navController,
                                        connectionType = connectionTypeWired,
                                        deviceId = cameraDeviceId
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
        return composeView
    }

}
