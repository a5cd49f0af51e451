/*
 * Base of the numbered wired instruction screens, where stepIndex picks the title and message from
 * two string arrays and the picture position from PositionOrder.order. For example, stepIndex 1
 * takes the second title, message and position. A subclass supplies only navigateToNextStep.
 * stepIndex must be a valid index into all three, or composition fails with an index exception.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.data.cameraImageRes
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel

/**
 * One illustrated instruction step of the wired connection (connect the cable, turn the power on):
 * the step's title and text and the picture of the camera in the step's position. Next goes where
 * the subclass says.
 */
abstract class WiredConnectionStepFragment(private val stepIndex: Int) : Fragment() {

    private val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)

    protected abstract fun navigateToNextStep()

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
        // The form factor is read once per view creation, outside setContent, so recompositions
        // reuse that value.
        val formFactor = wizardViewModel.cameraModelInfo.formFactor
        setContent {
            ZentarixTheme {
                WiredCameraConnectionPage(
                    title = stringArrayResource(R.array.wizard_sn_method_steps_titles)[stepIndex],
                    text = stringArrayResource(R.array.wizard_sn_method_steps_messages)[stepIndex],
                    imagePainter = painterResource(cameraImageRes(formFactor, PositionOrder.order[stepIndex])),
                    onNextClick = ::navigateToNextStep,
                )
            }
        }
    }
}
