/*
 * Shows a network picker built from ChooseNetworkViewModel, passes taps and refreshes to that view
 * model, and navigates to the camera reconnecting screen when the view model emits a selection
 * event. The view model is created from the server id and camera model id held by
 * ConnectWifiViewModel, which is scoped to the nav_wifi_reconnection graph. Selection events are
 * collected from onCreate, while the screen and its password and add-network dialogs are driven by
 * the view model's state flows.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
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
import app.ext2.awaitCreated
import kotlinx.coroutines.launch

internal class ChooseNetworkFragment : Fragment() {

    /**
     * The factory runs lazily on first access to viewModel, and navGraphViewModels needs the
     * nav_wifi_reconnection graph on the back stack at that moment.
     */
    private val viewModel: ChooseNetworkViewModel by viewModels(
        factoryProducer = {
            // Network name and password are shared through the view model of the navigation graph
            val connectViewModel: ConnectWifiViewModel by navGraphViewModels(
                navGraphId = R.id.nav_wifi_reconnection,
            )
            ChooseNetworkViewModel.Factory(
                serverId = connectViewModel.serverId,
                cameraModelId = connectViewModel.cameraModelId,
            )
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()

        // Collection starts only after awaitCreated returns on the hosting activity.
        lifecycleScope.launch {
            requireActivity().awaitCreated()

            // flowWithLifecycle stops collection when the fragment falls below STARTED and
            // restarts it on return, so navigation is not attempted while the fragment is in the
            // background.
            viewModel.selectionEvents
                .flowWithLifecycle(lifecycle)
                .collect { connectionRequest ->

                    when (connectionRequest) {
                        is ChooseNetworkViewModel.ConnectionRequest.CameraReconnecting -> {

                            // The chosen network's ssid, password and protection type travel as
                            // navigation arguments to the reconnecting screen.
                            navController.navigate(
                                CameraReconnectingDirections.actionToCameraReconnectingScreen(
                                    ssid = connectionRequest.ssid,
                                    password = connectionRequest.password,
                                    protectionType = connectionRequest.protectionType
                                )
                            )
                        }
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
    ): ComposeView = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setContent {
            ZentarixTheme {

                // collectAsState makes the screen recompose whenever networks emits a new value.
                ChooseNetworkScreen(
                    uiState = viewModel.networks.collectAsState().value,
                    onRefreshClick = { viewModel.refresh() },
                    onAccessPointClick = { ssid, isHidden: Boolean ->
                        viewModel.accessPointSelected(
                            ssid,
                            isHidden
                        )
                    },
                    onAddNetworkClick = { viewModel.retry() }
                )

                // The password dialog is composed only while passwordForm holds a non-null value,
                // so setting it to null removes the dialog.
                viewModel.passwordForm.collectAsState().value?.let {
                    EnterPasswordDialog(it)
                }

                // The add-network dialog follows the same rule and is shown only while
                // addNetworkState is non-null.
                viewModel.addNetworkState.collectAsState().value?.let {
                    AddNetworkDialog(it)
                }
            }
        }
    }
}
