/*
 * Shows an empty-state screen for when archive recording is unavailable, whose button asks the
 * activity-scoped view model to open plan management. The view model answers through its
 * managePlan LiveData. The fragment then splits the camera id into server and camera parts, opens
 * the tariff flow through AppUtils and calls closeManagePlan. Screen state decides whether the
 * button is shown.
 */
package com.zentarix.client.ui.archiverecording.fragments

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.camera.CameraId
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.ui.archiverecording.ArchiveRecordingState
import com.zentarix.client.ui.archiverecording.ArchiveRecordingViewModel
import com.zentarix.client.utility.AppUtils
import app.ui.binding.EmptyStateBinding
import org.koin.android.ext.android.get

class ArchiveRecordingDisabledFragment : Fragment() {
    // Shared with the hosting activity
    private val viewModel: ArchiveRecordingViewModel by viewModels(
        ownerProducer = { requireActivity() },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, because the fragment manager attaches the returned root itself.
        val view = EmptyStateBinding.inflate(inflater, container, /* attachToRoot = */ false)
        with(view) {
            image.setImageResource(ViewIds.archiveRecordingDisabled)
            title.setText(ResourceIds.viewMode5)
            description.setText(ResourceIds.viewMode6)
            button.run {
                setText(ResourceIds.viewMode7)
                setOnClickListener {
                    viewModel.openManagePlan()
                }
            }
        }
        // A null value means no pending request, so nothing is opened.
        viewModel.managePlan.observe(viewLifecycleOwner) { params ->
            if (params == null) return@observe

            val cameraId = CameraId.parse(params.cameraId)
            val serverId = cameraId.serverId
            val camera = cameraId.cameraId
            AppUtils.openTariffOrPrompt(
                requireContext(),
                serverId,
                camera,
                params.sourceEvent,
                params.forceNoPrompt,
                params.appVersion,
                get<AnalyticsTracker>(),
            )
            // LiveData replays its latest value to each new observer, for example after the view
            // is recreated, so this call keeps a handled request from opening the plan screen
            // again.
            viewModel.closeManagePlan()
        }
        viewModel.screenState.observe(viewLifecycleOwner) { state ->
            if (state is ArchiveRecordingState.ServiceNotAvailable) {
                // Only the ServiceNotAvailable state changes the button, and other states leave
                // its visibility unchanged.
                view.button.isVisible = state.isManageAvailable
            }
        }
        return view.root
    }
}
