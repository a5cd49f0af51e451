/*
 * Hosts a Compose screen inside a fragment. onCreateView returns a ComposeView that renders
 * ConnectCableScreen in the app theme, and the screen's Next callback navigates with the action
 * from WifiWizardDestinations.getHomeAction().
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils

/**
 * Hosts the connect-cable screen; Next opens the camera-side network list.
 */
class ConnectCableFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Resolved once when the view is created and captured by the click lambda, so each press
        // uses that same controller.
        val navController = findNavController()
        // Disposes the composition when the fragment's view lifecycle is destroyed rather than on
        // window detach, so the composition follows the fragment view on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                ConnectCableScreen(
                    onNextClick = {
                        navController.navigate(WifiWizardDestinations.getHomeAction())
                    }
                )
            }
        }
    }
}
