/*
 * Lets the user type or scan a wired camera's device id, which is either a serial number or a MAC
 * address depending on the connection type in the graph-scoped view model. The text field state
 * lives only in the composition. It is seeded from the view model's saved id, and each edit is
 * normalized and revalidated. The id is written back to the view model only when next is pressed,
 * just before navigating on.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.utility.AppUtils

class EnterSerialNumberFragment : Fragment() {

    // Shared with the other steps of the wired connection navigation graph.
    private val viewModel by navGraphViewModels<WiredCameraConnectionViewModel>(R.id.wired_camera_flow)

    private val connectionType: WiredCameraConnectionType
        get() = viewModel.connectionType

    /**
     * Serial numbers are cut to 256 characters. For a MAC address, non-hex characters are stripped
     * before truncating, so "AA:bb-CC 11:22:33" becomes "AAbbCC112233" and any digits past the
     * twelfth are dropped.
     */
    private fun normalizeDeviceId(deviceId: String): String {
        return when (connectionType) {
            WiredCameraConnectionType.SerialNumber -> deviceId.take(256)
            // A MAC address keeps only its 12 hex digits.
            WiredCameraConnectionType.MacAddress -> NON_HEX_REGEX.replace(deviceId, "").take(12)
        }
    }

    /**
     * Expects an already normalized id: a MAC is valid only with exactly 12 hex digits, and a
     * serial number with at least 2 characters.
     */
    private fun isDeviceIdValid(deviceId: String): Boolean {
        return when (connectionType) {
            WiredCameraConnectionType.SerialNumber -> deviceId.length >= 2
            WiredCameraConnectionType.MacAddress -> deviceId.length == 12
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
        val view = ComposeView(requireContext())
        val navController = findNavController()
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            ZentarixTheme {
                // remember keeps this state across recompositions only; when the view is recreated
                // it is rebuilt from viewModel.deviceId, so unsaved typing is lost.
                val state = remember {
                    val deviceId = normalizeDeviceId(viewModel.deviceId.orEmpty())
                    // Null means no field limit for serial numbers, although normalization still
                    // caps them at 256.
                    val deviceIdMaxLength = when (connectionType) {
                        WiredCameraConnectionType.SerialNumber -> null
                        WiredCameraConnectionType.MacAddress -> 12
                    }
                    mutableStateOf(
                        EnterSerialNumberUiState(
                            connectionType,
                            deviceId,
                            deviceIdMaxLength,
                            isDeviceIdValid(deviceId),
                        )
                    )
                }
                EnterSerialNumberScreen(
                    uiState = state.value,
                    onDeviceIdChange = { newDeviceId ->
                        val deviceId = normalizeDeviceId(newDeviceId)
                        state.value = state.value.copy(
                            deviceId = deviceId,
                            isDeviceIdValid = isDeviceIdValid(deviceId),
                        )
                    },
                    onWhereToFindClick = { navController.navigate(WiredScannerNavigation.toScannerHelperAction()) },
                    onScanClick = { navController.navigate(WiredScannerNavigation.toStickerScannerAction()) },
                    onNextClick = {
                        viewModel.deviceId = state.value.deviceId
                        navController.navigate(WiredScannerNavigation.getDestinationAction())
                    },
                )
            }
        }
        return view
    }

    companion object {
        private val NON_HEX_REGEX = "[^0-9a-fA-F]".toRegex()
    }
}
