/*
 * Hosts a Compose screen that shows a connected camera's name, lets the user edit it and forwards
 * its button and back presses to CameraConnectedViewModel. The view model is built from the
 * navigation arguments, and its one-shot events flow back to ConnectionEventCollector, which
 * performs the navigation. Returning to the cameras list restarts MainActivity with CLEAR_TOP.
 * Going to live video does the same and then launches the player for the event's camera.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import com.zentarix.client.utility.CameraContextManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

class CameraConnectedFragment : Fragment() {

    /**
     * The factory gets this fragment, its raw arguments bundle, and the cameraId and cameraName
     * parsed from navArgs; both are read lazily on first access to viewModel.
     */
    private val viewModel: CameraConnectedViewModel by viewModels {
        val args: CameraConnectedFragmentArgs by navArgs()
        CameraConnectedViewModel.Factory(
            this,
            arguments,
            args.cameraId,
            args.cameraName
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collection starts in onCreate, but flowWithLifecycle pauses it whenever the fragment
        // drops below STARTED and resumes it on return, so navigation only runs while the fragment
        // is visible.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect(ConnectionEventCollector(this@CameraConnectedFragment))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenOrientation.forceLandscape(requireActivity())
        ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the view leaves the window, so it is rebuilt with each new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    // The shown name is whatever updatedNameFlow holds; edits reach it only
                    // through updateCameraName, and each new value recomposes the screen.
                    val cameraName by viewModel.updatedNameFlow.collectAsState()

                    // Back button
                    BackHandler(enabled = true) { viewModel.onBackClick() }

                    CameraConnectedScreen(
                        cameraName = cameraName,
                        onCameraNameChange = { viewModel.updateCameraName(it) },
                        onProceedToLiveVideoClick = viewModel::onProceedToLiveVideo,
                        onBackToCamerasClick = viewModel::onDismiss,
                    )
                }
            }
        }
    }

    /**
     * Turns each view model event into navigation, using the fragment it holds for context, Koin
     * lookups and starting activities.
     */
    private class ConnectionEventCollector(private val fragment: CameraConnectedFragment) :
        FlowCollector<CameraConnectedViewModel.Event> {
        override suspend fun emit(value: CameraConnectedViewModel.Event) {
            when (value) {
                CameraConnectedViewModel.Event.Back -> {
                    fragment.startActivity(
                        Intent(
                            fragment.activity,
                            MainActivity::class.java
                        ).apply {
                            // With CLEAR_TOP, an existing MainActivity in the task has every
                            // activity above it finished, so the wizard screens are closed.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })
                }

                is CameraConnectedViewModel.Event.LiveFeed -> {
                    fragment.startActivity(
                        Intent(
                            fragment.activity,
                            MainActivity::class.java
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })

                    // The label joins a fixed source name with the camera id; both collaborators
                    // come from the fragment's Koin container.
                    val playerLaunchBuilder = PlayerLaunchBuilder(
                        "CameraConnectedFragment, ${value.cameraId}",
                        fragment.getKoin().get<CamerasProvider>(),
                        fragment.getKoin().get<CameraContextManager>(),
                    )
                    playerLaunchBuilder.forCamera(value.cameraId)
                    // The player is started only after the MainActivity intent is sent;
                    // requireContext throws if the fragment is no longer attached at this point.
                    playerLaunchBuilder.start(fragment.requireContext())
                }
            }

        }
    }
}
