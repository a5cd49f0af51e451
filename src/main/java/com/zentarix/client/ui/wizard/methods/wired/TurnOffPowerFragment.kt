/*
 * Runs one step of the wired camera setup wizard: a Compose screen draws TurnOffPowerViewModel's
 * state and passes every click to it, and the fragment turns the view model's events into
 * navigation, feedback or a browser intent. The view model is built from two
 * navigation-graph-scoped view models, one for the wired flow and one for the add-camera flow,
 * plus an attachment repository from Koin. Events are collected from onCreate, and collection
 * starts only after the activity reports it is created.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.content.Intent
import android.net.Uri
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
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import attachments.AttachmentRepository
import app.weblinks.WebLinkBuilder
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.FeedbackController
import com.zentarix.client.utility.AppUtils
import app.ext2.awaitCreated
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import wizard.WizardViewModel

/**
 * Each of the five UiEvent cases handled below maps to exactly one action, so a new event type
 * needs a new branch here.
 */
class TurnOffPowerFragment : Fragment() {

    /**
     * Scoped to the wired flow's graph, so it is shared with the other wired steps. It supplies the
     * device id and connection type used here.
     */
    private val wiredViewModel: WiredCameraConnectionViewModel by navGraphViewModels(
        R.id.wired_camera_flow
    )

    /** The add-camera session: the picked model and the attachment tracker. */
    private val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)

    /**
     * The factory runs lazily on first access of turnOffViewModel, so the wired flow and wizard
     * graphs must be on the back stack by then. Otherwise navGraphViewModels cannot resolve them.
     */
    private val turnOffViewModel: TurnOffPowerViewModel by viewModels(
        factoryProducer = {
            TurnOffPowerViewModel.ViewModelFactory(
                deviceId = wiredViewModel.requireDeviceId(),
                connectionType = wiredViewModel.connectionType,
                modelInfo = wizardViewModel.cameraModelInfo,
                attachmentTracker = wizardViewModel.attachmentTracker,
                attachmentRepository = get<AttachmentRepository>()
            )
        }
    )

    /**
     * Events are collected against the fragment lifecycle, not the view lifecycle, so the
     * collector outlives view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The NavController is looked up once, and the same instance is used for every navigation
        // the events trigger.
        val navController = findNavController()
        lifecycleScope.launch {
            // turnOffViewModel is first touched after this suspension, so its lazy factory, and
            // with it both graph-scoped view models, resolve only once the activity is created.
            requireActivity().awaitCreated()
            // flowWithLifecycle collects only while the lifecycle is at least STARTED and cancels
            // collection when it drops below that.
            turnOffViewModel.eventsFlow.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    TurnOffPowerViewModel.UiEvent.NextClicked -> {
                        navController.navigate(WiredConnectionFragmentDirections.toNextStep())
                    }

                    // The cast fails if wired_camera_flow is not found or is not a NavGraph.
                    TurnOffPowerViewModel.UiEvent.RestartClicked -> {
                        // Restart the wizard graph from its first step before navigating
                        (navController.findDestination(R.id.wired_camera_flow) as NavGraph)
                            .setStartDestination(R.id.wired_camera_connect)

                        // The restart action is given the current connection type and device id,
                        // so the restarted flow keeps the same camera.
                        navController.navigate(
                            WiredConnectionFragmentDirections.actionRestartWiredConnectionFlow(
                                wiredViewModel.connectionType,
                                wiredViewModel.deviceId,
                            )
                        )
                    }

                    TurnOffPowerViewModel.UiEvent.OpenInstructionsClicked -> {
                        navController.navigate(WiredConnectionFragmentDirections.toInstructions())
                    }

                    TurnOffPowerViewModel.UiEvent.StartFeedbackClicked -> {
                        FeedbackController.start(requireContext())
                    }

                    TurnOffPowerViewModel.UiEvent.OpenShopClicked -> {
                        // The shop address depends on the context, and it is opened in whatever
                        // app handles ACTION_VIEW for that URI.
                        val shopAddress = WebLinkBuilder.shopUrl(requireContext())
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(shopAddress)))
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
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the view detaches from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    // collectAsState is called without an initial value here, so uiStateFlow is a
                    // StateFlow, and each new state recomposes the screen.
                    val uiState by turnOffViewModel.uiStateFlow.collectAsState()
                    // Every callback is a view model method reference, so the screen only reports
                    // clicks and the view model decides which event to emit for onCreate to
                    // handle.
                    TurnOffPowerScreen(
                        uiState = uiState,
                        onNextClick = turnOffViewModel::onNextClicked,
                        onRetryClick = turnOffViewModel::onRetryClicked,
                        onRestartClick = turnOffViewModel::onRestartClicked,
                        onOpenInstructionsClick = turnOffViewModel::onOpenInstructionsClicked,
                        onStartFeedbackClick = turnOffViewModel::onStartFeedbackClicked,
                        onOpenShopClick = turnOffViewModel::onOpenShopClicked,
                    )
                }
            }
        }
    }

}
