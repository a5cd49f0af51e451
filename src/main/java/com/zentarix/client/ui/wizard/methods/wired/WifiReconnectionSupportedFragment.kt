/*
 * Hosts the Compose screen shown after a wired camera is attached and routes the adding-camera
 * navigation from there. The camera id comes from this fragment's navigation arguments. The model
 * id comes from the view model shared across the adding-camera graph, and both are passed into the
 * Wi-Fi reconnection graph on Connect.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel

/**
 * Offers to move the just attached wired camera onto Wi-Fi. Connect opens the camera Wi-Fi
 * reconnection flow at its Ethernet-to-Wi-Fi start; Skip goes back to the connected screen.
 */
class WifiReconnectionSupportedFragment : Fragment() {

    private val args: WifiReconnectionSupportedFragmentArgs by navArgs()

    /**
     * Scoped to the adding-camera graph, so every screen of that flow gets this same instance; its
     * cameraModelInfo supplies the model id passed on Connect.
     */
    private val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)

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
        // Ties the composition to the fragment's view lifecycle, so it is disposed with the view
        // even while the fragment stays on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        val navController = findNavController()
        setContent {
            ZentarixTheme {
                // Connect sets the start destination before navigating, because entering a graph
                // opens its start destination. The cast requires nav_wifi_reconnection to be a
                // nested graph.
                WifiReconnectionSupportedScreen(
                    onConnectClick = {
                        (navController.findDestination(R.id.nav_wifi_reconnection) as NavGraph)
                            .setStartDestination(R.id.connectCameraWifiEthernetFlowScreen)
                        navController.navigate(
                            WifiReconnectionFlowDirections.createAction(args.cameraId, wizardViewModel.cameraModelInfo.modelId)
                        )
                    },
                    onSkipClick = { navController.popBackStack() },
                )
            }
        }
    }
}
