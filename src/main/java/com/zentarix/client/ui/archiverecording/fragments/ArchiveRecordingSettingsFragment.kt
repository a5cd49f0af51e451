/*
 * Shows the archive recording settings: a list of recording modes, a label for the archive store
 * period, a plan management button and an apply button. All of it is driven by a view model that
 * is shared with the hosting activity. LiveData observers push state into the views and open or
 * close dialogs. Click handlers and adapter callbacks send the user's choices back to the view
 * model. A back-press callback asks whether to save before leaving, and it is active only while a
 * mode change can be applied. The binding and both dialogs live only as long as the view and are
 * released in onDestroyView.
 */
package com.zentarix.client.ui.archiverecording.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.analytics.AnalyticsTracker
import app.camera.CameraId
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.ui.archiverecording.ArchiveRecordingState
import com.zentarix.client.ui.archiverecording.ArchiveRecordingViewModel
import app.archive.settings.ArchiveSettingsAdapter as ArchiveRecordingSettingsAdapter
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.setMessageRes
import app.ui.binding.RecordingSettingsBinding
import org.koin.android.ext.android.get
import archive.ArchiveRecordingMode

class ArchiveRecordingSettingsFragment : Fragment(), ArchiveRecordingSettingsAdapter.OnItemActionListener {

    private val backDispatcher
        get() = requireActivity().onBackPressedDispatcher

    // Shared with the hosting activity
    private val viewModel by viewModels<ArchiveRecordingViewModel>(ownerProducer = { requireActivity() })

    /**
     * Non-null only between onCreateView and onDestroyView, so requireBinding throws if it is used
     * outside that span.
     */
    private var binding: RecordingSettingsBinding? = null
    private val requireBinding: RecordingSettingsBinding
        get() = binding!!

    /**
     * The cast only succeeds after setupViews has installed the adapter, so reading this earlier
     * fails.
     */
    private val adapter
        get() = requireBinding.recordingModesList.adapter as ArchiveRecordingSettingsAdapter

    /**
     * Holds the purchase prompt from createCancelDialog, so that the next applyCompleted emission
     * can close it.
     */
    private var planDialog: Dialog? = null
    /**
     * Holds the dialog from createUnsavedDialog. The dialog from createScheduleDialog is never
     * stored.
     */
    private var scheduleDialog: Dialog? = null
    private var backCallback: OnBackPressedCallback? = null

    private fun setupViews() {
        with(requireBinding) {
            managePlanButton.setOnClickListener {
                viewModel.openManagePlan()
            }
            // The adapter is set before the observers are registered, because the adapter getter
            // used by observeSettings depends on it.
            recordingModesList.adapter = ArchiveRecordingSettingsAdapter(this@ArchiveRecordingSettingsFragment)
            applyButton.setOnClickListener {
                viewModel.applyArchiveRecordingMode()
            }
        }

        observeSettings()
        observeDialogs()
        observeRecordingInfo()
    }

    private fun createCancelDialog(): AlertDialog =
        MaterialAlertDialogBuilder(requireContext()).run {
            setTitle(R.string.dialog_archive_recording_purchase_title)
            setMessage(R.string.dialog_archive_recording_purchase_message)
            setPositiveButton(R.string.buy_plan) { _, _ ->
                viewModel.openManagePlan()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            // Cancel runs this listener and then the dismiss listener, so cancelModeChange is
            // followed by resetApplyCompleted.
            setOnCancelListener {
                viewModel.cancelModeChange()
            }
            setOnDismissListener {
                viewModel.resetApplyCompleted()
            }
            show()
        }

    private fun createUnsavedDialog(): AlertDialog =
        MaterialAlertDialogBuilder(requireContext()).run {
            setMessageRes(R.string.dialog_archive_recording_save_message)
            setNegativeButton(R.string.ok) { _, _ ->
                viewModel.cancelApply()
            }
            // Back and outside taps cannot close it; resetApplyStarted still runs on any close,
            // including the OK button.
            setCancelable(false)
            setOnDismissListener {
                viewModel.resetApplyStarted()
            }
            show()
        }

    private fun createScheduleDialog(): AlertDialog =
        MaterialAlertDialogBuilder(requireContext()).run {
            setMessage(R.string.dialog_schedule_recording_save_message_activity)
            setPositiveButton(R.string.button_save_and_close) { _, _ ->
                viewModel.applyArchiveRecordingMode {
                    // The callback is removed first so that the following onBackPressed reaches
                    // the next handler instead of reopening this dialog.
                    backCallback?.remove()
                    backDispatcher.onBackPressed()
                }
            }
            setNeutralButton(R.string.button_close) { _, _ ->
                backCallback?.remove()
                backDispatcher.onBackPressed()
            }
            setNegativeButton(R.string.cancel) { _, _ ->
                viewModel.cancelModeChange()
            }
            // Back presses and outside taps are ignored, so the user must choose one of the three
            // buttons.
            setCancelable(false)
            show()
        }

    private fun observeDialogs() {
        // Each emission closes any dialog already shown before it opens a new one for a non-null
        // value. A null value only clears the dialog, so dialogs never stack.
        viewModel.applyStarted.observe(viewLifecycleOwner) {
            scheduleDialog?.dismiss()
            scheduleDialog = if (it != null) {
                createUnsavedDialog()
            } else {
                null
            }
        }

        // Uses the same close-then-reopen pattern as above, here for the purchase prompt.
        viewModel.applyCompleted.observe(viewLifecycleOwner) {
            planDialog?.dismiss()
            planDialog = if (it != null) {
                createCancelDialog()
            } else {
                null
            }
        }
    }

    private fun observeRecordingInfo() {
        viewModel.managePlan.observe(viewLifecycleOwner) {
            // A null value means no request is pending. Each non-null request opens the tariff
            // flow once and is then closed through closeManagePlan.
            if (it == null) {
                return@observe
            }
            // The tracker is resolved from Koin each time a request arrives.
            val analyticsTracker: AnalyticsTracker = get()
            // The parsed id provides the separate server and camera parts that openTariffOrPrompt
            // takes.
            val cameraId = CameraId.parse(it.cameraId)
            AppUtils.openTariffOrPrompt(
                requireContext(),
                cameraId.serverId,
                cameraId.cameraId,
                it.sourceEvent,
                it.forceNoPrompt,
                it.appVersion,
                analyticsTracker,
            )
            viewModel.closeManagePlan()
        }
    }

    private fun observeSettings() {
        viewModel.screenState.observe(viewLifecycleOwner) {
            // Any other screen state leaves the current views as they are.
            if (it !is ArchiveRecordingState.DisplaySettings) {
                return@observe
            }
            with(requireBinding) {
                // For example, a storePeriodDays of 7 picks the plural form for 7 and inserts 7
                // into it. A value of 0 or less shows the minimum-storage text instead.
                archiveDaysLabel.text = if (it.storePeriodDays > 0) {
                    resources.getQuantityString(
                        R.plurals.archive_recording_days_mask_plural,
                        it.storePeriodDays,
                        it.storePeriodDays,
                    )
                } else {
                    resources.getString(R.string.archive_recording_store_minimum)
                }
                managePlanButton.isVisible = it.isManageAvailable
            }
            with(adapter) {
                // The list is submitted before the selection is set, so the selection applies to
                // the current items.
                submitList(it.items)
                setSelectedMode(it.selectedMode)
            }

            // The apply button and the back guard share one flag. When no change can be applied,
            // back navigates normally without a dialog.
            requireBinding.applyButton.isEnabled = it.isModeChangeAvailable
            backCallback?.isEnabled = it.isModeChangeAvailable
        }
    }

    override fun onConfigurationButtonClick(mode: ArchiveRecordingMode) {
        // Only ON_SCHEDULE has a configuration screen. The other modes ignore the button.
        when (mode) {
            ArchiveRecordingMode.ON_SCHEDULE ->
                RecordingScheduleActivity.launch(requireActivity())
            else -> {
                // NOOP
            }
        }
    }

    override fun onItemClick(mode: ArchiveRecordingMode) {
        viewModel.selectMode(mode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecordingSettingsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback was added with viewLifecycleOwner, so the dispatcher drops it on its own.
        // Only the reference is cleared here.
        backCallback = null
        // Closed without their listeners so the pending state is shown again on the next view.
        planDialog?.setOnDismissListener(null)
        planDialog?.dismiss()
        planDialog = null
        scheduleDialog?.setOnDismissListener(null)
        scheduleDialog?.dismiss()
        scheduleDialog = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // The callback starts disabled. The screenState observer enables it when
        // isModeChangeAvailable is true.
        backCallback = backDispatcher.addCallback(viewLifecycleOwner, enabled = false) {
            createScheduleDialog()
        }
    }
}
