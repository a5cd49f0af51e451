/*
 * Shows the attached wired camera's screen and turns the view model's one-off events into
 * navigation to the Wi-Fi reconnection flow, the player or the main activity. The view model gets
 * the camera id and name from the navigation arguments and the model info from the WizardViewModel
 * shared by the adding_camera_flow graph. A result listener registered in onCreate passes the
 * reconnection result back into the view model. The Compose screen shows the view model's name
 * flow and snackbar messages and sends edits, clicks and system back to the view model.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.data.cameraImageRes
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.CameraContextManager
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import wizard.WizardViewModel

/**
 * The wired camera is attached: the user may rename it, open its live video or go back to the
 * cameras. A camera that can move onto Wi-Fi is offered that first (WifiReconnectionSupported);
 * the reconnection flow's result comes back here under "wifi_reconnection".
 */
class WiredCameraConnectedFragment : Fragment() {

    private val args: WiredCameraConnectedFragmentArgs by navArgs()

    /**
     * The factory lambda runs only on the first read of viewModel. navGraphViewModels looks up the
     * adding_camera_flow graph's entry on the back stack, so that graph must still be on the stack
     * at that moment.
     */
    private val viewModel: WiredCameraConnectedViewModel by viewModels {
        val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
        WiredCameraConnectedViewModel.Factory(
            this,
            arguments,
            args.cameraId,
            args.cameraName,
            wizardViewModel.cameraModelInfo,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = findNavController()
        // On success only the SSID is passed on, and a missing "wifi_ssid" passes nothing. On
        // failure the fallback SSID, which may be null, goes to handleWifiResult with false. The
        // "connection_lost" flag in the same bundle is not read here.
        setFragmentResultListener("wifi_reconnection") { _, bundle ->
            if (bundle.getBoolean("success")) {
                bundle.getString("wifi_ssid")?.let(viewModel::onWifiSsidReceived)
            } else {
                viewModel.handleWifiResult(false, bundle.getString("fallback_wifi_ssid"))
            }
        }
        lifecycleScope.launch {
            // flowWithLifecycle collects only while the fragment is at least STARTED, so
            // navigation and activity starts never run from a stopped fragment.
            viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    is WiredCameraConnectedViewModel.WiredCameraConnectedEvent.WifiReconnectionSupported ->
                        navController.navigate(WifiReconnectionSupportedDirections.createAction(event.cameraId))

                    is WiredCameraConnectedViewModel.WiredCameraConnectedEvent.LiveFeed -> {
                        // The main activity is brought up first, and the player is then started on
                        // top of it. After closing the player the user lands on the cameras and
                        // not back in the wizard.
                        openCameras()
                        PlayerLaunchBuilder(
                            "WiredCameraConnectedFragment, ${event.cameraId}",
                            getKoin().get<CamerasProvider>(),
                            getKoin().get<CameraContextManager>(),
                        ).forCamera(event.cameraId).start(requireContext())
                    }

                    // Exit only returns to the cameras. The same thing happens on the
                    // back-to-cameras path whenever the view model emits Exit.
                    WiredCameraConnectedViewModel.WiredCameraConnectedEvent.Exit -> openCameras()
                }
            }
        }
    }

    private fun openCameras() {
        // With FLAG_ACTIVITY_CLEAR_TOP, when MainActivity is already in the task, the activities
        // above it are finished, and that includes the wizard hosting this fragment.
        startActivity(Intent(activity, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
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
    ): View = ComposeView(requireContext()).apply {
        // The composition is disposed with the fragment's view lifecycle and not on window detach,
        // so it survives the view being briefly detached while the fragment is on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                val cameraName by viewModel.updatedNameFlow.collectAsState()
                val snackbarHostState = remember { SnackbarHostState() }
                // The effect is keyed on viewModel, so collection starts once and does not restart
                // on recomposition. showSnackbar suspends until the bar is dismissed, so messages
                // appear one at a time in arrival order.
                LaunchedEffect(viewModel) {
                    viewModel.snackbarMessages.collect { ssid ->
                        snackbarHostState.showSnackbar(
                            requireContext().getString(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to, ssid)
                        )
                    }
                }
                // System back does not pop the navigation stack. It is handed to the view model,
                // which decides where to go.
                BackHandler(enabled = true) { viewModel.onExitClick() }
                WiredCameraConnectedScreen(
                    cameraName = cameraName,
                    imagePainter = painterResource(cameraImageRes(viewModel.getCameraFormFactor(), PositionOrder.order[0])),
                    onCameraNameChange = viewModel::updateCameraName,
                    onProceedToLiveVideoClick = viewModel::onLiveFeedClick,
                    onBackToCamerasClick = viewModel::onBackToCameras,
                    snackbarHostState = snackbarHostState,
                )
            }
        }
    }
}
