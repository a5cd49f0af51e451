/*
 * Shows the Compose screen that asks the user to power on a camera, hosted in a Fragment of the
 * camera-adding navigation flow. The screen gets the LED color from a view model shared across
 * that graph. When the screen's next action fires, the fragment navigates along
 * getCameraNavigation. Once the view is created, the activity is forced into portrait.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel

class TurnOnCameraFragment : Fragment() {

    /**
     * Scoped to the adding_camera_flow graph, so fragments of that graph that request this view
     * model receive the same instance and state.
     */
    private val viewModel by navGraphViewModels<WizardViewModel>(R.id.adding_camera_flow)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            val navController = findNavController()
            // The color is read once, when the view is built, and captured as a plain value. Later
            // changes to the state do not reach the screen until the view is created again.
            val cameraLedColor = viewModel.state.ledColor
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the view detaches from its window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ZentarixTheme {
                    TurnOnCameraScreen(cameraLedColor) {
                        navController.navigate(
                            TurnOnCameraFragmentDirections.getCameraNavigation()
                        )
                    }
                }
            }
        }
    }
}
