/*
 * Hosts the vendor-selection step of the camera-adding wizard: it draws VendorsScreen with Compose
 * and turns the WizardStep events of VendorsViewModel into navigation or a browser launch. Picking
 * a model stores it in the graph-scoped WizardViewModel before moving to the model summary, so
 * later screens read the same selection. Event collection starts in onCreate, before the view
 * exists, and runs only while the lifecycle is at least STARTED.
 */
package com.zentarix.client.ui.wizard.vendors

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import wizard.WizardViewModel

class VendorsFragment : Fragment() {

    // Shared with the other screens of the navigation graph
    private val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)

    /**
     * Fragment-scoped; it survives configuration changes but is cleared when this fragment is
     * destroyed for good.
     */
    private val vendorsViewModel: VendorsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()
        lifecycleScope.launch {
            // Non-WizardStep events are dropped here, and flowWithLifecycle pauses collection
            // below STARTED so no navigation is tried while stopped.
            vendorsViewModel.events.filterIsInstance<WizardStep>()
                .flowWithLifecycle(lifecycle).collect { step ->
                    when (step) {
                        is WizardStep.CameraModelSummary -> {
                            // Must run before navigate so the summary screen finds the chosen
                            // model in the shared view model.
                            wizardViewModel.selectModel(step.modelInfo)
                            navController.navigate(
                                VendorsNavDirections.cameraModelSummaryScreen(
                                    step.wirelessCameraConnectionType, step.wiredCameraConnectionType
                                )
                            )
                        }

                        // Leads on to the sticker scanner screen.
                        WizardStep.DoneStep -> navController.navigate(VendorsNavDirections.stickerScannerScreen())
                        // Leaves the wizard for the home destination.
                        WizardStep.CloseStep -> navController.navigate(VendorsNavDirections.toHome())
                        is WizardStep.Browser -> startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                step.uri
                            )
                        )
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
        // Ties disposal of the composition to the fragment's view lifecycle, so it is released
        // when the view is destroyed even though the fragment stays alive.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                VendorsScreen(vendorsViewModel)
            }
        }
    }
}
