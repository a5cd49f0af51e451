/*
 * Hosts the archive recording screens in a navigation graph and moves between them as the view
 * model's screen state changes. onCreate sets the layout, locks landscape and sets up the toolbar
 * before binding, because the nav controller is looked up from the content view. The view model is
 * built for the current camera id. For each distinct state, the current destination maps to a
 * navigation action, or to none when the matching destination is already shown. The camera id is
 * passed to the new destination.
 */
package com.zentarix.client.ui.archiverecording

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import com.zentarix.client.R
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.utility.AppUtils
import app.ext.findNavController

class ArchiveRecordingSettingsActivity : ToolbarActivity() {

    private fun bindViewModel() {
        val navController = findNavController(R.id.navHost)

        // A custom factory is needed because ArchiveRecordingViewModel takes the camera id as a
        // constructor argument. ViewModelProvider keeps the same instance across configuration
        // changes, so create runs only when none exists yet.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ArchiveRecordingViewModel(createBaseCameraContext().cameraId) as T
            }
        }).get(ArchiveRecordingViewModel::class.java)

        // distinctUntilChanged compares states with equals, so a repeated equal state does not
        // trigger navigation again. A state that arrives while no destination is current is
        // dropped.
        viewModel.screenState.distinctUntilChanged().observe(this) { state: ArchiveRecordingState ->
            val navDestination = navController.currentDestination ?: return@observe

            // Action leading to the destination that matches the state; null when it is already shown
            val destinationId = when (state) {
                is ArchiveRecordingState.DisplaySettings -> {
                    // For example, DisplaySettings arriving while the loading destination is shown
                    // picks the loading-to-settings action. Any destination outside these three
                    // throws IllegalStateException.
                    when (navDestination.id) {
                        R.id.fragmentArchiveRecordingSettings -> null

                        R.id.destAdjustArchiveDuration -> R.id.action_destAdjustArchiveDuration_to_fragmentArchiveRecordingSettings

                        R.id.fragmentArchiveRecordingSettingsLoading -> R.id.action_fragmentArchiveRecordingSettingsLoading_to_fragmentArchiveRecordingSettings

                        else -> error("unknown destination ${navDestination.id}")
                    }
                }

                is ArchiveRecordingState.ServiceNotAvailable -> {
                    when (navDestination.id) {
                        R.id.fragmentArchiveRecordingSettings -> R.id.action_fragmentArchiveRecordingSettings_to_destAdjustArchiveDuration

                        R.id.destAdjustArchiveDuration -> null

                        R.id.fragmentArchiveRecordingSettingsLoading -> R.id.action_fragmentArchiveRecordingSettingsLoading_to_destAdjustArchiveDuration

                        else -> error("unknown destination ${navDestination.id}")
                    }
                }

                else -> {
                    // Loading, Ready and Empty all lead to the loading destination.
                    when (navDestination.id) {
                        R.id.fragmentArchiveRecordingSettings -> R.id.action_fragmentArchiveRecordingSettings_to_fragmentArchiveRecordingSettingsLoading

                        R.id.destAdjustArchiveDuration -> R.id.action_destAdjustArchiveDuration_to_fragmentArchiveRecordingSettingsLoading

                        R.id.fragmentArchiveRecordingSettingsLoading -> null

                        else -> error("unknown destination ${navDestination.id}")
                    }
                }
            }

            // Navigation happens only when an action was chosen, and the camera id goes into the
            // arguments under camera_id_key.
            destinationId?.let {
                navController.navigate(
                    it,
                    bundleOf(
                        "camera_id_key" to createBaseCameraContext().cameraId
                    )
                )
            }
        }
    }

    private fun setupView() {
        setContentView(R.layout.activity_main)

        AppUtils.ScreenOrientation.forceLandscape(this)

        initToolbar()
        setTitle(R.string.title_archive_status)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupView()
        bindViewModel()
    }

    companion object {

        /**
         * JvmStatic lets Java callers call start directly on the class rather than through
         * Companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, ArchiveRecordingSettingsActivity::class.java)

            activity.startActivity(intent)
        }
    }
}
