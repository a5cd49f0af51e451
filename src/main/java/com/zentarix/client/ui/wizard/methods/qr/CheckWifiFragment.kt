/*
 * Hosts the Wi-Fi check screen in a ComposeView whose next button navigates along actionConnected.
 * It holds no view model and installs no back handler, so back presses get the activity's usual
 * handling.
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
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils

class CheckWifiFragment : Fragment() {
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
            // Looked up once while the view is built and captured by the click lambda.
            val navController = findNavController()
            // Disposes the composition when the fragment's view lifecycle is destroyed, so a
            // recreated view builds fresh content rather than keeping the old composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    CheckWifiScreen(
                        onNextClick = {
                            navController.navigate(CheckWifiFragmentDirections.actionConnected())
                        }
                    )
                }
            }
        }
    }
}
