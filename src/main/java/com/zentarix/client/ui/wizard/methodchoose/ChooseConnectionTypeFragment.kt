/*
 * Shows a Compose screen that offers a wired or a wireless way to add a camera. Either choice
 * first stores a placeholder model in the WizardViewModel, which is shared through the
 * adding-camera flow's back stack entry. It then navigates: the wireless choice with no arguments,
 * and the wired choice carrying its connection type.
 */
package com.zentarix.client.ui.wizard.methodchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.data.CameraConnectionType
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.utility.AppUtils
import wizard.WizardViewModel

class ChooseConnectionTypeFragment : Fragment() {
  /**
   * Resolved lazily on first use. The view model is therefore scoped to the adding_camera_flow
   * entry and shared by every fragment that reads it from there, rather than tied to this
   * fragment.
   */
  private val backStackEntry by lazy { findNavController().getBackStackEntry(R.id.adding_camera_flow) }
  private val viewModel by createViewModelLazy(
    WizardViewModel::class,
    { backStackEntry.viewModelStore },
    { backStackEntry.defaultViewModelCreationExtras },
    { backStackEntry.defaultViewModelProviderFactory }
  )

  private fun selectConnectionType(navController: NavController, type: CameraConnectionType) {
    // Runs before navigating, so the model is already set when the destination is reached.
    viewModel.selectModel(DEFAULT_MODEL_INFO)

    val action = when (type) {
      WirelessCameraConnectionType.QrCode -> ChooseConnectionTypeDirections.actionWithoutArguments()
      is WiredCameraConnectionType -> ChooseConnectionTypeDirections.actionToWiredConnectionFlow(type)
    }
    navController.navigate(action)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    AppUtils.ScreenOrientation.forceLandscape(requireActivity())
    AppUtils.ScreenOrientation.forcePortrait(requireActivity())
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
    return ComposeView(requireContext()).also { composeView ->
      val navController = findNavController()
      // Disposes the composition when the view tree's lifecycle is destroyed, so it follows the
      // fragment's view rather than the fragment.
      composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      composeView.setContent {
        ZentarixTheme {
          ChooseConnectionTypeScreen(
            onWiredConnectionClick = { selectConnectionType(navController, WiredCameraConnectionType.SerialNumber) },
            onWirelessConnectionClick = { selectConnectionType(navController, WirelessCameraConnectionType.QrCode) }
          )
        }
      }
    }
  }

  companion object {
    /**
     * With an empty vendorName, its displayName is just "Camera". Form factor and 5 GHz support
     * take the data class defaults, HOME and false.
     */
    private val DEFAULT_MODEL_INFO: CameraModelInfo =
      CameraModelInfo(
        vendorId = null,
        vendorName = "",
        modelId = null,
        modelAlias = "Camera",
        scanningLedColor = null
      )
  }
}
