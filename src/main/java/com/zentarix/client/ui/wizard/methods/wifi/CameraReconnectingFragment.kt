/*
 * Shows the camera reconnection screen and turns the view model's one-shot events into navigation.
 * Its view model is built from the fragment arguments plus the server id held by the
 * ConnectWifiViewModel scoped to the reconnection graph, so screens in that graph share it. The
 * Compose UI reads the view model's state and sends retry and cable-disconnected clicks back to
 * it. The events flow decides whether the user goes to the not-reconnected screen or leaves the
 * flow.
 */
package com.zentarix.client.ui.wizard.methods.wifi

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
import com.zentarix.client.ui.wizard.utils.finishWifiReconnection
import com.zentarix.client.utility.AppUtils
import app.ext2.awaitCreated
import kotlinx.coroutines.launch

/**
 * Wait for a camera to connect to the user's Wi-Fi SSID.
 */
class CameraReconnectingFragment : Fragment() {
    /**
     * The factory lambda runs only on first access to viewModel, so the graph-scoped lookup needs
     * a NavController whose back stack contains nav_wifi_reconnection at that moment.
     */
    private val viewModel: CameraReconnectingViewModel by viewModels {
        // Shared view model of the reconnection navigation graph
        val flowViewModel: ConnectWifiViewModel by navGraphViewModels(R.id.nav_wifi_reconnection)
        CameraReconnectingViewModel.Factory(this, arguments, flowViewModel.serverId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()
        // flowWithLifecycle collects only while the fragment is at least STARTED, so events cause
        // no navigation while it is stopped; collection resumes on restart.
        lifecycleScope.launch {
            requireActivity().awaitCreated()
            viewModel.events
                .flowWithLifecycle(lifecycle)
                .collect { state ->
                    when (state) {
                        is CameraReconnectingViewModel.ReconnectionState.CameraNotReconnected -> {
                            // Passes the connection-lost flag and fallback SSID from the event on
                            // as arguments of the not-reconnected screen.
                            navController.navigate(
                                CameraNotReconnectedDirections.actionToCameraNotReconnectedScreen(
                                    isConnectionLost = state.isConnectionLost,
                                    fallbackSsid = state.fallbackSsid,
                                )
                            )
                        }

                        is CameraReconnectingViewModel.ReconnectionState.FinishReconnectionFlow -> {
                            // The SSID carried by the event is handed to the shared helper that
                            // completes the reconnection flow.
                            finishWifiReconnection(
                                this@CameraReconnectingFragment,
                                navController,
                                state.ssid,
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
    ) = ComposeView(requireContext()).apply {
        // The composition is disposed with the view's lifecycle rather than the fragment's, so it
        // does not outlive a destroyed view while the fragment is on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            ZentarixTheme {
                // Each new state value triggers recomposition of the screen below.
                val uiState by viewModel.state.collectAsState()

                CameraReconnectingScreen(
                    uiState = uiState,
                    onRetryClick = { viewModel.refresh() },
                    onCableDisconnectedClick = { viewModel.cableDisconnectedClicked() },
                )
            }
        }
    }
}
