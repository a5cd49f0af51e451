/*
 * Base fragment for camera list screens. It finds a toolbar host when attached and wires the
 * pull-to-refresh, error, empty and promo views. It runs a periodic list refresh tied to the view
 * lifecycle, and turns camera taps into a player launch or an actions dialog. It also performs
 * notification and power toggles behind a progress dialog, offering a retry dialog when they fail.
 * Subclasses supply refreshCameraList, isPlainModeEnabled and cameraParamsRequestExecutor.
 * startPeriodicalUpdate, setNotifications and setPower all launch in viewLifecycleOwner's scope,
 * so they must only be called while the fragment has a view.
 */
package com.zentarix.client.ui.cameras

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.ViewFlipper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.allViews
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.UserRepository
import app.ui.binding.ConnectPromptBinding
import app.ui.binding.ErrorStateBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.NotificationsOptionsController
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.navigateWithPopUp
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.RefreshIntervalProvider
import com.zentarix.client.utility.ServerListCache
import com.zentarix.client.utility.cameras.CameraActionDialogs
import com.zentarix.client.utility.cameras.CameraPowerPresenter
import com.zentarix.client.utility.cameras.CameraRequestView
import com.zentarix.client.utility.cameras.awaitNotifications
import com.zentarix.client.utility.cameras.awaitPower
import com.zentarix.client.utility.setMessageText
import com.zentarix.client.utility.trimString
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil
import app.ext2.applyRefreshColors
import app.camera.CameraId as CameraIdCodec
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import network.state.ConnectivityReceiver
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import values.MutableValue as Preference
import app.preview.PreviewLoaders
import refresh.RefreshTimer

/**
 * Implements both the adapter's action callbacks and CameraRequestView. The retry dialogs re-enter
 * setNotifications and setPower through this same instance.
 */
abstract class BaseCamerasFragment : Fragment(),
    CameraListAdapter.CameraActionListener, CameraRequestView {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only between those two callbacks.
     */
    private var toolbarHost: ToolbarHost? = null

    /**
     * Holds the single active refresh loop. startPeriodicalUpdate cancels it before replacing it,
     * so two loops never run at once from this field.
     */
    private var refreshJob: Job? = null

    /**
     * Scoped to the parent fragment, so the view model is shared with it and its other children.
     * requireParentFragment throws if this fragment is not nested when the property is first read.
     */
    protected val viewModel: CamerasDisplayModeViewModel by viewModels(
        ownerProducer = ::requireParentFragment
    )

    protected val userManager: UserRepository by inject()
    internal val cameraStore: CameraRepository by inject()
    protected val cameraContextManager: CameraContextManager by inject()
    /**
     * Selected by the named qualifier rather than by type alone.
     */
    protected val listSizeType: Preference<Int> by inject(named("ServerListSizeType"))
    protected val serverListCache: ServerListCache by inject()
    protected val refreshIntervalProvider: RefreshIntervalProvider by inject()
    internal val notificationSettings: NotificationSettingsStatusInteractor by inject()
    protected val previewLoaders: PreviewLoaders by inject()
    protected val analyticsTracker: AnalyticsTracker by inject()
    protected val refreshTimer: RefreshTimer by inject()
    internal val logger: Logger by inject()

    /**
     * Called by the refresh loop and after each successful toggle. It runs inside
     * viewLifecycleOwner's scope, so it is cancelled with the view.
     */
    protected abstract suspend fun refreshCameraList()

    /**
     * Checked only before a delayed first refresh in startPeriodicalUpdate. When false, that
     * refresh runs without waiting for the cached interval.
     */
    protected abstract fun isPlainModeEnabled(): Boolean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the activity, so a nested fragment uses its
        // parent's toolbar even inside a host activity. Attaching with neither host fails
        // immediately.
        toolbarHost = when {
            parentFragment is ToolbarHost -> parentFragment as ToolbarHost
            activity is ToolbarHost -> activity as ToolbarHost
            else -> throw IllegalStateException("Fragment $this should be attached to a ToolbarHost.")
        }
    }

    /**
     * Throws if called before onAttach or after onDetach.
     */
    protected fun requireToolbarHost(): ToolbarHost {
        return toolbarHost
            ?: throw IllegalStateException("Fragment $this is not attached to a ToolbarHost.")
    }

    protected fun CameraMap.isPlainMode() = CameraRepository.hasOneCameraPerServer(list)

    override fun onCameraLongPress(cameraId: String) = openCameraSettings(cameraId)

    override fun onCameraOpen(cameraId: String) = openCameraSettings(cameraId)

    /**
     * The player is tagged with the runtime subclass name, not this base class's name.
     */
    override fun onCameraSelect(cameraId: String) {
        refreshTimer.reset()
        val tag = javaClass.simpleName
        PlayerLaunchBuilder(tag, cameraStore, cameraContextManager)
            .withCamera(cameraId)
            .launch(requireContext())
    }

    protected fun CameraListAdapter.setData(
        info: CameraListInfo,
        layoutId: String? = null,
    ) {
        // Unpacks CameraListInfo into the adapter's positional setData.
        setData(
            info.cameras,
            info.listSizeType,
            info.isPlainMode,
            layoutId
        )
    }

    override fun onDetach() {
        super.onDetach()
        // The host is set in onAttach and kept while attached: a tab left on the back stack
        // rebuilds its view without a new attach.
        toolbarHost = null
    }

    /**
     * Status updates run only while resumed and stop in onPause.
     */
    override fun onResume() {
        super.onResume()
        notificationSettings.startUpdates()
    }

    override fun onPause() {
        super.onPause()
        notificationSettings.stopUpdates()
    }

    protected fun bindEmptyState(emptyState: ConnectPromptBinding) {
        emptyState.title.text = getString(R.string.cameras_empty_state_title).trimString()
        emptyState.connectButton.setOnClickListener { openAddCameraScreen() }
    }

    protected fun bindErrorState(errorState: ErrorStateBinding) {
        // Forcing the restart skips the initial wait in the refresh loop, so retry refreshes at
        // once.
        errorState.retryButton.setOnClickListener {
            userManager.requestUserUpdate()
            startPeriodicalUpdate(true)
        }
    }

    protected fun bindRefresher(refresher: SwipeRefreshLayout) {
        refresher.applyRefreshColors()
        refresher.setOnRefreshListener {
            userManager.requestUserUpdate()
            startPeriodicalUpdate(true)
        }
        // Returning true means the content can still scroll up, which stops the pull gesture from
        // starting a refresh. A null child always allows the refresh.
        refresher.setOnChildScrollUpCallback { _, child ->
            if (child == null) {
                return@setOnChildScrollUpCallback false
            }
            // Для ViewFlipper проверяем только отображаемый дочерний элемент
            val childView = if (child is ViewFlipper) {
                child[child.displayedChild]
            } else {
                child
            }
            // allViews includes the view itself, so a ListView that is the displayed child also
            // counts. Only the first visible one is checked.
            val listView: ListView? = childView.allViews
                .filterIsInstance<ListView>()
                .filter { it.isVisible }
                .firstOrNull()
            // With no visible ListView, the fallback asks the original child, not the displayed
            // child, whether it can scroll upward (-1).
            listView?.canScrollList(-1) ?: child.canScrollVertically(-1)
        }
    }

    protected fun bindPromoState(promoState: ComposeView) {
        // The composition is disposed when the view tree's lifecycle is destroyed, matching a
        // fragment whose view is rebuilt.
        promoState.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    }

    /**
     * Must be called again after the container's visibility changes. Content is chosen from
     * visibility at call time, and a hidden container gets empty content.
     */
    protected fun updatePromo(promoContainer: ComposeView) {
        if (promoContainer.visibility == View.VISIBLE) {
            promoContainer.setContent {
                ZentarixTheme {
                    CamerasEmptyStateBody(
                        onAddCameraClick = {
                            openAddCameraScreen()
                        }
                    )
                }
            }
        } else {
            promoContainer.setContent {
            }
        }
    }

    protected fun openAddCameraScreen() {
        findNavController().navigateWithPopUp()
    }

    /**
     * Restarting with force = true runs the first refresh at once. Otherwise the first STARTED
     * pass may wait for the cache interval to expire.
     */
    protected fun startPeriodicalUpdate(force: Boolean = false) {
        refreshJob?.cancel()
        refreshJob = viewLifecycleOwner.lifecycleScope.launch {
            var skipOnFirstLaunch = !force
            // The block is cancelled when the view drops below STARTED and runs again from the top
            // when it returns. The endless loop below therefore stops in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Проверяем, прошло ли достаточно времени с последнего обновления
                if (skipOnFirstLaunch && ConnectivityReceiver.isWifi) {
                    val interval = refreshIntervalProvider.refreshInterval
                    val nextUpdateTime = serverListCache.lastUpdateTime + interval
                    val currentTimeMillis = System.currentTimeMillis()
                    if (nextUpdateTime > currentTimeMillis && isPlainModeEnabled()) {
                        delay(nextUpdateTime - currentTimeMillis)
                    }
                }
                // Set to true after the first pass, so every later restart of the block applies
                // the wait check, even when force was true.
                skipOnFirstLaunch = true

                refreshCameraList()

                while (true) {
                    // The interval is read again on each cycle, so a changed value takes effect
                    // after the current delay ends.
                    delay(refreshIntervalProvider.refreshInterval)
                    refreshCameraList()
                }
            }
        }
    }

    /**
     * Runs in viewLifecycleOwner's scope, so leaving the view cancels the request midway. A
     * missing status ends the call without any dialog.
     */
    override fun setNotifications(
        isChecked: Boolean,
        userId: Long,
        server: Server,
        camera: Camera,
        onFailure: Runnable?,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            val cameraId = CameraIdCodec.format(server.id, camera.id)
            val status = notificationSettings.getNotificationsStatus(cameraId) ?: return@launch
            // When all channels are off, the user is sent to the notification options screen
            // instead of toggling.
            if (NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(status)) {
                NotificationsOptionsController.launchFor(requireContext(), cameraId)
                return@launch
            }
            // The dialog cannot be dismissed by back or outside taps. Only its Cancel button,
            // which cancels this coroutine, closes it before the request finishes.
            val progressDialog = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(
                    if (isChecked) {
                        getString(R.string.render_settings_video_should_turn_on)
                    } else {
                        getString(R.string.render_settings_video_should_turn_off)
                    }
                )
                setMessageText(getString(R.string.notification_update_request_in_progress, camera.name))
                setNegativeButton(R.string.general_cancel_title) { _, _ -> this@launch.cancel() }
                setCancelable(false)
            }.show()
            // A camera missing from the cache is handled the same as a network failure, with a
            // retry dialog.
            val cameraRecord = cameraStore.getCachedCamera(cameraId)
            if (cameraRecord == null) {
                progressDialog.dismiss()
                showNotificationsRetryDialog(isChecked, userId, server, camera, onFailure)
                return@launch
            }
            // Only NetworkError leads to the retry dialog. Any other exception, including
            // cancellation, leaves this coroutine without it.
            try {
                cameraParamsRequestExecutor.awaitNotifications(isChecked, cameraRecord, userId)
            } catch (cause: NetworkError) {
                progressDialog.dismiss()
                showNotificationsRetryDialog(isChecked, userId, server, camera, onFailure)
                return@launch
            }
            // The list is refreshed and a status update is requested while the progress dialog is
            // still shown. The dialog is dismissed only after refreshCameraList returns.
            refreshCameraList()
            notificationSettings.requestUpdate(cameraId)
            progressDialog.dismiss()
            // The second argument is 1 here and 0 in setPower; the other arguments follow the same
            // pattern.
            CameraActionDialogs.showCamerasAffectedSnackbar(requireView(), 1, isChecked, 1)
        }
    }

    /**
     * Same flow as setNotifications, but without the notification status checks and without a
     * status update on success.
     */
    override fun setPower(enable: Boolean, userId: Long, server: Server, camera: Camera, onFailure: Runnable?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val cameraId = CameraIdCodec.format(server.id, camera.id)

            val progressDialog = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(
                    if (enable) {
                        getString(R.string.general_camera_should_turn_on)
                    } else {
                        getString(R.string.general_camera_should_turn_off)
                    }
                )
                setMessageText(getString(R.string.notification_update_request_in_progress, camera.name))
                setNegativeButton(R.string.general_cancel_title) { _, _ -> this@launch.cancel() }
                setCancelable(false)
            }.show()

            val cameraRecord = cameraStore.getCachedCamera(cameraId)
            if (cameraRecord == null) {
                progressDialog.dismiss()
                showPowerRetryDialog(enable, userId, server, camera, onFailure)
                return@launch
            }

            try {
                cameraParamsRequestExecutor.awaitPower(enable, cameraRecord, userId)
            } catch (cause: NetworkError) {
                progressDialog.dismiss()
                showPowerRetryDialog(enable, userId, server, camera, onFailure)
                return@launch
            }

            refreshCameraList()
            progressDialog.dismiss()
            CameraActionDialogs.showCamerasAffectedSnackbar(requireView(), 0, enable, 1)
        }
    }

    /**
     * Retry calls setNotifications again with the same arguments, so the status checks and cache
     * lookup are repeated.
     */
    private fun showNotificationsRetryDialog(
        isChecked: Boolean,
        userId: Long,
        server: Server,
        camera: Camera,
        onFailure: Runnable?,
    ) {
        val titleResId = if (isChecked) {
            R.plurals.notification_update_request_cant_enable_string
        } else {
            R.plurals.notification_update_request_cant_disable_string
        }
        // Uses quantity 1 with the format argument 1, since a single camera is affected.
        val title = resources.getQuantityString(titleResId, 1, 1)
        showErrorDialog(title, camera, onFailure) {
            setNotifications(isChecked, userId, server, camera, onFailure)
        }
    }

    /**
     * Here isChecked is the power flag passed as enable. Enabling uses a plural string, while
     * disabling uses a separate plain string.
     */
    private fun showPowerRetryDialog(
        isChecked: Boolean,
        userId: Long,
        server: Server,
        camera: Camera,
        onFailure: Runnable?,
    ) {
        val message = if (isChecked) {
            resources.getQuantityString(R.plurals.general_camera_should_enable_string, 1, 1)
        } else {
            getString(R.string.turn_off_cameras_hint_body)
        }
        showErrorDialog(message, camera, onFailure) {
            setPower(isChecked, userId, server, camera, onFailure)
        }
    }

    /**
     * The dialog body is the channel label, a space and the camera name. The caller's onFailure
     * serves as the cancel action.
     */
    private fun showErrorDialog(
        message: String,
        camera: Camera,
        onCancel: Runnable?,
        onRetry: () -> Unit,
    ) {
        showRetryDialog(message, getString(R.string.general_channel) + " " + camera.name, onCancel) {
            onRetry()
        }
    }

    /**
     * onCancel runs both for the Cancel button and for back or outside taps, through the cancel
     * listener. Retry never calls onCancel.
     */
    private fun showRetryDialog(
        message: String,
        targetName: String,
        onCancel: Runnable?,
        onRetry: () -> Unit,
    ) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(message)
            .setMessage(targetName)
            .setPositiveButton(R.string.dialog_retry) { _: DialogInterface?, _: Int ->
                onRetry()
            }
            .setNegativeButton(R.string.dialog_cancel) { _: DialogInterface?, _: Int ->
                onCancel?.run()
            }
            .setOnCancelListener { _ -> onCancel?.run() }
            .show()
    }

    /**
     * Supplied by subclasses and used through the awaitNotifications and awaitPower extensions.
     */
    protected abstract val cameraParamsRequestExecutor: CameraPowerPresenter

    /**
     * An id missing from the camera map does nothing. Otherwise the actions dialog gets the
     * current notification status and this fragment as its CameraRequestView.
     */
    private fun openCameraSettings(cameraId: String) {
        val (server, camera) = cameraStore.cameraMap[cameraId] ?: return
        CameraActionDialogs.showCameraActionsDialog(
            requireActivity() as MainActivity,
            this,
            server,
            camera,
            notificationSettings.getNotificationsStatus(cameraId),
            cameraContextManager,
            cameraStore,
            userManager.api5User
        )
    }

    /**
     * Дата-класс, хранящий список камер и настройки отображения для построения грида.
     *
     * @property cameras набор камер
     * @property listSizeType тип размера списка
     * @property isPlainMode признак простого режима отображения списка
     */
    data class CameraListInfo(
        val cameras: CameraMap,
        val listSizeType: Int,
        val isPlainMode: Boolean,
    )
}
