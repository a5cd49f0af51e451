/*
 * Shows the OSD settings for one camera, whose id comes from the "camera_id" extra that start()
 * puts in the intent. onCreate reads that id and wires the list adapter's click, toggle and text
 * listeners to the view model. It then builds the view model through a Koin scope that supplies a
 * CameraPreviewLiveData for the camera, and observes its screen, rows and call state. Each screen
 * change sets the title and the apply item's visibility, and the text positioning screen opens a
 * separate activity whose return steps the view model back. Back navigation calls goBack inside
 * sub-screens and finishes on the common screen.
 */
package com.zentarix.client.ui.osd

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.R
import app.ui.binding.SettingsRecyclerBinding
import com.zentarix.client.di.CameraViewModelFactory
import com.zentarix.client.ui.ExitConfirmActivity
import ui.osd.SettingsScreen
import ui.osd.ItemClickListener
import ui.osd.TextChangeListener
import ui.osd.ToggleListener
import ui.osd.OsdRow
import ui.osd.OsdSettingsViewModel
import ui.osd.buildInfoDialog
import ui.osd.showOsdSettingsErrorDialog
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.widget.ActionAvailability
import com.zentarix.sdk.network.networkcall.CallStatusListener
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class OsdSettingsActivity : ExitConfirmActivity(), ActionAvailability {

    /**
     * Set in onCreate before observeViewModels runs, because the Koin parameter lambda there reads
     * it.
     */
    private lateinit var cameraId: String

    private lateinit var viewModel: OsdSettingsViewModel

    /**
     * Koin scope opened in observeViewModels and closed in onDestroy.
     */
    private lateinit var osdScope: Scope

    private lateinit var binding: SettingsRecyclerBinding

    /**
     * Dialog shown for the current apply call; the callState observer dismisses it or swaps it for
     * another.
     */
    private var progressDialog: Dialog? = null

    /**
     * Last screen the observer handled, so a redelivered value (LiveData resends its latest value
     * when the activity becomes active again) does not relaunch the positioning activity.
     */
    private var currentScreen: SettingsScreen? = null
    /**
     * Request code for the text positioning activity; onActivityResult matches it.
     */
    private var requestCode = 0

    override fun isActive(): Boolean {
        // Unsaved edits in the view model count as the active state.
        return viewModel.hasChanges()
    }

    override fun finishWithoutConfirm() {
        // Only the common screen closes the activity; a sub-screen steps back one level instead.
        if (viewModel.screen.value == SettingsScreen.COMMON_SETTINGS_SCREEN) {
            finish()
        } else {
            viewModel.goBack()
        }
    }

    override fun finishAfterConfirm() {
        // A confirmed exit saves; progress and errors appear through the callState observer.
        viewModel.applyChanges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)

        // When the extra is missing, the activity logs and finishes, and the return leaves
        // onCreate, so observeViewModels never runs and osdScope stays uninitialized.
        cameraId = intent?.extras?.getString("camera_id", null)
                ?: run {
                    logger.error(
                            "camera id is null, this should not happen. " +
                                    "May be you started activity not from OsdSettingsActivity.start() function ?"
                    )
                    finish()
                    return
                }

        setupAdapterCallbacks()
        observeViewModels()
    }

    private fun setupAdapterCallbacks() {
        initToolbar()
        setTitle(R.string.settings_osd_topbar_title)

        binding.settingsRecycler.osdAdapter
                .clickListener = ItemClickListener { rowId -> viewModel.onItemClicked(rowId) }
        binding.settingsRecycler.osdAdapter
                .switchListener = ToggleListener { rowId, isChecked -> viewModel.onToggleChanged(rowId, isChecked) }
        binding.settingsRecycler.osdAdapter
                .textChangeListener = TextChangeListener { rowId, value -> viewModel.onNameTextChanged(rowId, value) }
    }

    private fun observeViewModels() {
        // The scope lives until onDestroy closes it.
        osdScope = getKoin().createScope("OSD", named("PreviewLiveData"))
        // Koin evaluates this lambda when it resolves the factory. The lambda passes the camera id
        // plus a CameraPreviewLiveData, resolved from osdScope with the same id.
        val osdParams: () -> ParametersHolder = {
            with (osdScope) {
                parametersOf(cameraId, get<CameraPreviewLiveData> { parametersOf(cameraId) })
            }
        }
        val viewModelFactory: ViewModelProvider.Factory =
                get<CameraViewModelFactory>(parameters = osdParams)
        // ViewModelProvider returns the existing view model after recreation, so the factory only
        // runs when none exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory)[OsdSettingsViewModel::class.java]

        fun submitItems(activity: OsdSettingsActivity, it: List<OsdRow>?) {
            activity.binding.settingsRecycler.osdAdapter.submitList(it)
        }

        fun scrollToTop(activity: OsdSettingsActivity) {
            // Scrolls only when the list has rows.
            activity.binding.settingsRecycler.osdAdapter.currentList
                    .takeIf { it.isNotEmpty() }
                    ?.run { activity.binding.settingsRecycler.scrollToPosition(0) }
        }

        viewModel.screen.observe(this) { screen ->
            if (screen == null || currentScreen == screen) {
                return@observe
            }

            // Screens without their own title fall back to the OSD top bar title.
            val titleResId = when (screen) {
                SettingsScreen.COMMON_SETTINGS_SCREEN -> R.string.settings_osd_topbar_title
                SettingsScreen.DATE_FORMAT_SCREEN -> R.string.date_format_topbar_title
                SettingsScreen.DATE_FORMAT_24H_SCREEN -> R.string.settings_osd_date_hours_24
                else -> R.string.settings_osd_topbar_title
            }
            setTitle(titleResId)

            // The positioning screen lives in its own activity. With no preview view bound,
            // transitionOptions is null and the activity starts without a shared-element
            // transition.
            if (screen == SettingsScreen.TEXT_POSITIONING_SCREEN) {
                val osdPreviewView = binding.settingsRecycler.osdAdapter.previewView
                val osdTextPositionIntent = OsdTextPositioningActivity.createIntent(this, cameraId)
                val transitionOptions: Bundle? = osdPreviewView?.let { view ->
                    OsdTextPositioningActivity.makeTransitionOptions(
                            from = this,
                            transitionView = view,
                            textPositioningActivityStartIntent = osdTextPositionIntent
                    ).toBundle()
                }
                startActivityForResult(
                        osdTextPositionIntent,
                        requestCode,
                        transitionOptions
                )
            }

            // Triggers onPrepareOptionsMenu, which sets the apply item's visibility for the new
            // screen.
            invalidateOptionsMenu()

            if (screen == SettingsScreen.COMMON_SETTINGS_SCREEN) {
                // Posting queues the scroll behind work already posted on the view, such as a list
                // submission from the rows observer.
                binding.settingsRecycler.post { scrollToTop(this) }
            }

            currentScreen = screen
        }

        viewModel.rows.observe(this) {
            binding.settingsRecycler.post { submitItems(this, it) }
        }

        viewModel.callState.observe(this) { state ->
            if (state == null) {
                return@observe
            }

            // Statuses other than these three leave the dialog unchanged.
            when(state.status) {
                // Any earlier dialog is dismissed first, so progressDialog never loses track of a
                // visible dialog.
                CallStatusListener.CallStatus.PREPARED -> {
                    progressDialog?.dismiss()
                    progressDialog = buildInfoDialog()
                }
                CallStatusListener.CallStatus.SUCCEEDED -> progressDialog?.dismiss()
                CallStatusListener.CallStatus.FAILED -> {
                    progressDialog?.dismiss()
                    progressDialog = showOsdSettingsErrorDialog()
                }
                else -> Unit
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked; any return with this request code moves the view model back
        // from the positioning screen.
        if (requestCode == this.requestCode) {
            viewModel.goBack()
        }
    }

    override fun onBackPressed() {
        // When there is nothing to lose, back navigates directly; otherwise the base class handles
        // it.
        if (viewModel.canLeaveWithoutSaving()) {
            finishWithoutConfirm()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.menu_settings, menu)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val applyMenuItem = menu.findItem(R.id.apply_menu_item)

        // The apply item stays hidden on the common and date format screens and before any screen
        // is set, and is visible on every other screen.
        when (viewModel.screen.value) {
            SettingsScreen.DATE_FORMAT_SCREEN,
            SettingsScreen.DATE_FORMAT_24H_SCREEN,
            SettingsScreen.COMMON_SETTINGS_SCREEN, null -> applyMenuItem.isVisible = false
            else -> applyMenuItem.isVisible = true
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The scope is not created when onCreate finishes early without a camera id
        if (::osdScope.isInitialized) {
            osdScope.close()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Apply saves in place without leaving the screen.
        return if (item.itemId == R.id.apply_menu_item) {
            viewModel.applyChanges()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Supplies the camera id extra that onCreate needs.
         */
        fun start(cameraId: String, activity: Activity) {
            val intent = Intent(activity, OsdSettingsActivity::class.java)
            intent.putExtra("camera_id", cameraId)

            activity.startActivity(intent)
        }
    }
}
