/*
 * Shows the camera-not-connected screen as Compose content within the adding-camera wizard flow.
 * The WizardViewModel comes from the R.id.adding_camera_flow back stack entry, so fragments
 * resolving it the same way share one instance. The connection state, read once while the view is
 * built, decides whether the first item appears. Retry follows actionRetry, while the go-back
 * button and system back both leave the wizard through popWizard.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel
import com.zentarix.client.ui.wizard.utils.popWizard

class CameraNotConnectedFragment : Fragment() {
    // The view model is shared across the wizard navigation graph.
    private val backStackEntry: NavBackStackEntry by lazy {
        // getBackStackEntry throws if adding_camera_flow is not on the back stack, and
        // findNavController needs an attached fragment, so the lazy delays this lookup until
        // onCreateView first reads the view model.
        findNavController().getBackStackEntry(R.id.adding_camera_flow)
    }

    private val viewModelLazy: Lazy<WizardViewModel> = createViewModelLazy(
        WizardViewModel::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory }
    )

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
            val navController = findNavController()
            // Read once and not observed: if the connection state changes while the screen is
            // shown, showFirstItem keeps the old value until the view is recreated.
            val isConnecting = viewModel.connectionState.isConnectedOrConnecting
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    // Enabled unconditionally, so system back runs popWizard instead of popping
                    // only this destination.
                    BackHandler(true) {
                        popWizard(this@CameraNotConnectedFragment, navController)
                    }
                    CameraNotConnectedScreen(
                        showFirstItem = !isConnecting,
                        onTryAgainClick = {
                            navController.navigate(CameraNotConnectedFragmentDirections.actionRetry())
                        }, onGoBackClick = {
                            popWizard(this@CameraNotConnectedFragment, navController)
                        }
                    )
                }
            }
        }
    }

    /**
     * The delegate first reads viewModelLazy in onCreateView, when the back stack entry can be
     * resolved.
     */
    private val viewModel: WizardViewModel by viewModelLazy
}
