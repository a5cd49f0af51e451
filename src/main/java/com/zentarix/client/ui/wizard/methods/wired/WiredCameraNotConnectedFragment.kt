/*
 * Shows why the wired camera did not connect, using the error type from the navigation arguments,
 * and offers two ways out. Try again restarts the flow with the connection type and device id kept
 * in the WiredCameraConnectionViewModel shared across the wired_camera_flow graph. Go back pops
 * that graph entirely.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils

/**
 * The wired camera did not connect: try again (the wired flow from its start, with the same
 * device id) or go back out of the wired flow.
 */
class WiredCameraNotConnectedFragment : Fragment() {

    private val args: WiredCameraNotConnectedFragmentArgs by navArgs()

    /**
     * Scoped to the wired_camera_flow graph, so it holds the values set on the flow's earlier
     * screens. Reading it requires that graph to still be on the back stack.
     */
    private val wiredViewModel: WiredCameraConnectionViewModel by navGraphViewModels(R.id.wired_camera_flow)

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
        // The controller is looked up once when the view is built and captured by both click
        // lambdas.
        val navController = findNavController()
        setContent {
            ZentarixTheme {
                WiredCameraNotConnectedScreen(
                    errorType = args.errorType,
                    onTryAgainClick = {
                        navController.navigate(
                            WiredCameraWizardDirections.restartConnectionFlow(
                                wiredViewModel.connectionType,
                                wiredViewModel.deviceId,
                            )
                        )
                    },
                    onGoBackClick = { navController.popBackStack(R.id.wired_camera_flow, true) },
                )
            }
        }
    }
}
