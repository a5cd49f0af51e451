/*
 * Shows a wizard step where the user picks a wireless network for the QR method, as a Compose
 * screen bound to ChooseNetworkViewModel. The view model is built from the camera model info in
 * the wizard graph's shared view model. Its state, password-form and add-network flows drive the
 * main screen and two optional dialogs. Screen callbacks go to view model methods, and failure
 * states open the matching system settings. A coroutine started in onCreate collects one-off
 * events and navigates to the QR code screen.
 */
package com.zentarix.client.ui.wizard.methods.qr

import app.ext2.awaitCreated
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.zentarix.client.ui.wizard.methods.wireless.AddNetworkDialog
import com.zentarix.client.ui.wizard.methods.wireless.EnterPasswordDialog
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.launch
import wizard.WizardViewModel

class ChooseNetworkFragment : Fragment() {

    /**
     * The factory lambda runs lazily on first access of viewModel, so the adding_camera_flow graph
     * must be on the back stack by then.
     */
    private val viewModel: ChooseNetworkViewModel by viewModels {
        // The camera model is taken from the view model shared across the wizard navigation graph
        val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
        ChooseNetworkViewModel.ViewModelFactory(requireActivity().application, wizardViewModel.cameraModelInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()

        // Collection starts in onCreate, so it covers the whole fragment lifecycle rather than
        // each view. flowWithLifecycle pauses it whenever the lifecycle drops below STARTED, so no
        // navigation is attempted while the fragment is stopped.
        lifecycleScope.launch {
            requireActivity().awaitCreated()
            // Any event other than ShowQrCode is ignored.
            viewModel.uiEvents.flowWithLifecycle(lifecycle).collect { event ->
                if (event is ChooseNetworkViewModel.QrCodeEvent.ShowQrCode) {
                    val action = QrCodeNavigation
                        .actionToShowQrCodeScreen(event.ssid, event.password)
                    navController.navigate(action)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView = ComposeView(requireContext()).apply {
        // Ties the composition to the fragment's view lifecycle, so it is disposed with the view
        // and not kept alive after the view is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                val uiState by viewModel.state.collectAsState()
                ChooseNetworkScreen(
                    uiState,
                    viewModel::refresh,
                    viewModel::accessPointSelected,
                    viewModel::retry,
                    viewModel::onPermissionsResult,
                    onError@{ errorUiState ->
                        // Opens the system settings screen that resolves the reported error
                        val intent = when (errorUiState) {
                            is QrMethodState.Failure.PermissionsNotGranted -> Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", requireContext().packageName, null)
                            )

                            is QrMethodState.Failure.SettingsNotEnabled -> {
                                // If both Wi-Fi and location are off, this opens general settings.
                                // If only Wi-Fi is off, it opens the connectivity panel on API 29+
                                // and the Wi-Fi picker below that. If only location is off, it
                                // opens location settings. If both are on, nothing is launched.
                                val action = when {
                                    !errorUiState.isWifiEnabled && !errorUiState.isLocationEnabled -> "android.settings.SETTINGS"
                                    !errorUiState.isWifiEnabled -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        "android.settings.panel.action.INTERNET_CONNECTIVITY"
                                    } else {
                                        "android.net.wifi.PICK_WIFI_NETWORK"
                                    }

                                    !errorUiState.isLocationEnabled -> "android.settings.LOCATION_SOURCE_SETTINGS"
                                    else -> return@onError
                                }
                                Intent(action)
                            }

                            else -> return@onError
                        }
                        // This line is reached only for PermissionsNotGranted and for
                        // SettingsNotEnabled with at least one setting off.
                        startActivity(intent)
                    },
                )

                // A null form hides the dialog. A non-null value both shows the dialog and
                // supplies its content, and it is recomposed on each emission.
                val enterPasswordDialogState = viewModel.passwordForm.collectAsState().value
                if (enterPasswordDialogState != null) {
                    EnterPasswordDialog(enterPasswordDialogState)
                }

                // This follows the same rule: the dialog is shown only while the add-network state
                // is non-null.
                val addNetworkDialogState = viewModel.addNetworkState.collectAsState().value
                if (addNetworkDialogState != null) {
                    AddNetworkDialog(addNetworkDialogState)
                }
            }
        }
    }
}
