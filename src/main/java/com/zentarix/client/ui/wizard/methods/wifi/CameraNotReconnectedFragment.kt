/*
 * Shows the Compose screen for a camera that has not reconnected during the Wi-Fi wizard. Both the
 * system back press and the screen's go-back action call one helper. That helper passes the nav
 * arguments (connection-lost flag and fallback SSID) to WizardNavigation, which picks the next
 * step.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.ui.wizard.utils.WizardNavigation

class CameraNotReconnectedFragment : Fragment() {
    /**
     * Filled from the navigation graph's arguments and read lazily, only when navigateTo runs.
     */
    private val args: CameraNotReconnectedFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The portrait request comes last, so portrait is the orientation left in force.
        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView {
        val composeView = ComposeView(requireContext())

        val navController = findNavController()

        // Disposes the composition when the fragment's view lifecycle is destroyed, not when the
        // view detaches.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )

        composeView.setContent {
            ZentarixTheme {
                // Sends system back to the same next-step navigation as the button, instead of the
                // default back behaviour.
                BackHandler(enabled = true) {
                    navigateTo(navController = navController)
                }

                CameraNotReconnectedScreen(
                    onGoBackClick = {
                        navigateTo(navController = navController)
                    },
                )
            }
        }

        return composeView
    }

    private fun navigateTo(navController: NavController) {
        WizardNavigation.navigateToNextStep(
            fragment = this,
            navController = navController,
            isConnectionLostToCamera = args.isConnectionLost,
            cameraFallbackSsid = args.fallbackSsid,
        )
    }
}
