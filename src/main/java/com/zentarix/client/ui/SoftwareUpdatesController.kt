/*
 * Shows the server software update status for the current camera context and lets the user start
 * an update. onCreate checks the context, inflates the binding, then setUpScreen wires the buttons
 * and collects the view model's state into updateUi. updateUi picks a child of contentFlipper for
 * each UpdateState, and for UpdateAvailable it stores newVersion, which installUpdate later sends
 * to the server. An install runs only after a confirmation dialog, and its network call is
 * executed with a progress message. The call's listener shows a result dialog, and on success it
 * returns to MainActivity.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.os.Bundle
import androidx.core.text.parseAsHtml
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.LocalizedStrings
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.UpdateServerSoftwareRequest
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import logging.Logger
import app.ui.binding.UpdateStatusBinding

class SoftwareUpdatesController : ToolbarActivity() {

    // region Dependencies


    private val viewModel: SoftwareUpdateControllerViewModel by viewModel { parametersOf(createBaseCameraContext()) }

    // endregion

    private lateinit var binding: UpdateStatusBinding
    /**
     * Written only by updateUi for an UpdateAvailable state and read by installUpdate, so it keeps
     * the last version seen.
     */
    private var newVersion: String? = null

    // region Init

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.logger.setTag(null)
        // When no camera is present, the activity finishes without inflating binding, so
        // setUpScreen and every method reading binding must run only after the inflate on this
        // branch.
        if (createBaseCameraContext().isCameraPresent(cameraRepository)) {
            binding = UpdateStatusBinding.inflate(layoutInflater)
            setContentView(binding.root)
            setUpScreen()
        } else {
            logger.warn("Not enough setup information supplied.")
            finish()
        }
    }

    private fun setUpScreen() {
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)
        setupToolbar()

        setTitle(R.string.softwareUpdatesTitle)
        bindRefreshButton()
        setHeaderImage()
        bindInstallButton()

        // flowWithLifecycle collects only while the lifecycle is at least STARTED by default, and
        // launchIn(lifecycleScope) cancels collection when the activity is destroyed, so updateUi
        // never touches views of a dead activity.
        viewModel.state
            .flowWithLifecycle(lifecycle)
            .onEach(::updateUi)
            .launchIn(lifecycleScope)
    }

    // endregion

    private fun bindRefreshButton() {
        // Tapping the error state's image asks the view model to fetch update info again, and the
        // result comes back through the state flow rather than from this call.
        binding.errorState.image.setOnClickListener {
            viewModel.requestUpdateServerInfo()
        }
    }

    private fun setHeaderImage() {
        val imageRes = R.drawable.upToDateImage
        binding.upToDateState.image.setImageResource(imageRes)
    }

    private fun bindInstallButton() {
        binding.updateAvailableState.updateButton.setOnClickListener {

            MaterialAlertDialogBuilder(this@SoftwareUpdatesController).apply {
                setMessage(R.string.installUpdateConfirmation)
                // Only the positive button leads to installUpdate, and the negative button with a
                // null listener just dismisses. setCancelable(false) stops back or outside taps
                // from dismissing, so the user must pick one.
                setPositiveButton(R.string.installUpdateConfirm) { dialog, which ->
                    installUpdate()
                }
                setNegativeButton(R.string.installUpdateCancel, null)
                setCancelable(false)
            }.show()
        }
    }

    private fun installUpdate() {
        // The !! on api5Service throws if the SDK instance has no v5 service.
        val zentarixNetworkSdk = createZentarixNetworkSdk()
        // The install button is only visible in the UpdateAvailable state with canUpdateNow set, and
        // updateUi stores newVersion before that state is shown. So newVersion is non-null by the
        // time a confirmed install reaches this line.
        val networkCall = zentarixNetworkSdk.api5Service!!.updateServerSoftware(
            createBaseCameraContext().serverId,
            UpdateServerSoftwareRequest(newVersion!!)
        )

        // Only SUCCEEDED and FAILED change the UI, and every other status falls into the empty
        // else branch.
        val callStatusListener: CallStatusListener<String> = object : CallStatusListener<String> {

            override fun onChanged(
                networkCall: NetworkCall<String>?,
                status: CallStatusListener.CallStatus,
                response: String?,
                error: NetworkError?
            ) {
                when (status) {
                    CallStatusListener.CallStatus.SUCCEEDED -> {
                        MaterialAlertDialogBuilder(this@SoftwareUpdatesController).apply {
                            setMessage(R.string.updateStarted)
                            setPositiveButton(R.string.ok) { dialog, which ->
                                val context = this@SoftwareUpdatesController
                                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the
                                // task has the activities above it cleared and receives the intent
                                // instead of being recreated. finish() then closes this screen as
                                // well.
                                val intent = Intent(context, MainActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                }
                                context.startActivity(intent)
                                finish()
                            }
                            setCancelable(false)
                        }.show()
                    }

                    CallStatusListener.CallStatus.FAILED -> {
                        MaterialAlertDialogBuilder(this@SoftwareUpdatesController).apply {
                            setTitle(R.string.errorTitle)
                            setMessage(R.string.updateFailed)
                            // OK only dismisses the dialog, leaving the update screen as it was so
                            // the user can try the install again.
                            setPositiveButton(R.string.ok, null)
                            setCancelable(false)
                        }.show()
                    }

                    else -> {}
                }
            }
        }

        // The call is handed to createDialogResult with updatingProgress as its message and
        // callStatusListener as its callback, and execute starts networkCall.
        createDialogResult<String>()
            .setMessage(R.string.updatingProgress)
            .setCallback(callStatusListener)
            .execute(networkCall)
    }

    private fun updateUi(uiState: UpdateState) {
        // The constants are child indices of contentFlipper. For example, UpdateAvailable maps to
        // 3, so the fourth child is shown. Being a when expression, it must cover every
        // UpdateState subtype.
        val displayedChild = when (uiState) {
            UpdateState.Checking -> STATE_CHECKING
            UpdateState.Idle -> STATE_IDLE
            is UpdateState.UpToDate -> STATE_UP_TO_DATE
            is UpdateState.UpdateAvailable -> STATE_UPDATE_AVAILABLE
        }

        binding.contentFlipper.displayedChild = displayedChild

        // The flipper is switched first and then the shown child's fields are filled. Checking and
        // Idle carry no data to display.
        when (uiState) {
            is UpdateState.UpdateAvailable -> {
                newVersion = uiState.newVersion
                showUpdateAvailable(uiState)
            }
            is UpdateState.UpToDate -> showCurrentVersion(uiState)
            else -> { /* Nothing. */ }
        }
    }

    private fun showCurrentVersion(uiState: UpdateState.UpToDate) {
        val upToDateState = binding.upToDateState
        // The title depends only on isEmbedded: false shows upToDate and true shows notUpToDate.
        upToDateState.title.text = if (!uiState.isEmbedded) {
            getString(R.string.upToDate)
        } else {
            getString(R.string.notUpToDate)
        }
        // The version is formatted into the resource string and then parsed as HTML, so markup in
        // the string renders as styled text.
        upToDateState.description.text =
            getString(R.string.currentVersion, uiState.version).parseAsHtml()
    }

    private fun showUpdateAvailable(uiState: UpdateState.UpdateAvailable) {
        val updateAvailableState = binding.updateAvailableState

        // Both branches format the same uiState.name. When the update cannot run now, the text
        // goes through LocalizedStrings instead of plain getString.
        updateAvailableState.description.text = if (uiState.canUpdateNow) {
            getString(R.string.updateAvailableDescription, uiState.name)
        } else {
            LocalizedStrings.getFormattedString(
                this,
                R.string.updateUnavailableDescription,
                uiState.name
            )
        }

        // The warning and the install button are both tied to canUpdateNow, so a user who cannot
        // install never sees the button.
        updateAvailableState.warning.isVisible = uiState.canUpdateNow

        updateAvailableState.currentVersion.text =
            getString(R.string.currentVersion, uiState.currentVersion).parseAsHtml()

        updateAvailableState.newVersion.text =
            getString(R.string.newVersionAvailable, uiState.newVersion).parseAsHtml()

        updateAvailableState.updateButton.isVisible = uiState.canUpdateNow
    }

    /**
     * Index values for contentFlipper.displayedChild, one per UpdateState subtype.
     */
    companion object {

        private const val STATE_CHECKING = 0;
        private const val STATE_IDLE = 1;
        private const val STATE_UP_TO_DATE = 2;
        private const val STATE_UPDATE_AVAILABLE = 3;
    }
}
