/*
 * Shows the user's camera layouts as a grid and switches between loading, error, empty and list
 * views based on one state flow. A polling job asks the layout repository to refresh and writes
 * each result into screenState. A collector tied to the view lifecycle then renders that state.
 * Each time the view reaches STARTED, the server roster is loaded for doorbell permission requests
 * and polling is restarted. The polling job lives in one field, so every restart cancels the
 * previous loop first.
 */
package com.zentarix.client.ui.cameralayout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.AnalyticsTracker
import app.camera.layouts.CameraLayoutRepository
import app.camera.layouts.LayoutSettingsStore
import app.camera.layouts.requestUpdate
import app.layouts.CameraLayoutFactory
import app.layouts.ContextMenuHandler
import app.navigation.Callback
import app.preview.PreviewLoaders
import app.ui.binding.StatefulContentBinding
import com.zentarix.client.MenuIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.ServerListCache
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CameraLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import colors.StatusBarColors
import org.koin.android.ext.android.inject
import logging.Logger

class CameraLayoutsFragment : Fragment(), Callback, CameraGridAdapter.OnCameraGridClickListener {
    private val logger: Logger by inject()
    private val analyticsTracker: AnalyticsTracker by inject()
    private val cameraRepository: CameraRepository by inject()
    private val cameraLayoutProvider: CameraLayoutRepository by inject()
    private val previewLoaders: PreviewLoaders by inject()
    private val serverListCache: ServerListCache by inject()
    private val layoutSettingsStore: LayoutSettingsStore by inject()
    private val bannerManager: BannerManager by inject()

    /**
     * Each of the four states maps to one child of contentFlipper in updateScreenState, so adding
     * a state needs a matching flipper child and when branch.
     */
    private sealed class ScreenState {
        object Loading : ScreenState()
        object Error : ScreenState()
        object Empty : ScreenState()
        // Because this is a data class, two Normal values with equal lists are equal, so the
        // StateFlow does not emit again and the adapter is not notified for an unchanged list.
        data class Normal(val data: List<CameraLayout>) : ScreenState()
    }

    /**
     * Assigned in onViewCreated, so a context-menu click before then would throw.
     */
    private lateinit var layoutsListMenu: ContextMenuHandler

    /**
     * The single active polling loop, replaced by every call to startPeriodicalLayoutsUpdate.
     */
    private var layoutsUpdateJob: Job? = null

    private var _binding: StatefulContentBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding; the collectors run in the view lifecycle
     * scope, so they stop before that happens.
     */
    private val binding get() = _binding!!

    /**
     * Casts the adapter installed in onViewCreated, so it is only valid after that point.
     */
    private val layoutsAdapter: CameraGridAdapter
        get() = binding.normalState.layoutsList.adapter as CameraGridAdapter

    /**
     * The field belongs to the fragment, not the view, so the last state survives view recreation;
     * it starts as Loading, which shows flipper child 0.
     */
    private val screenState = MutableStateFlow<ScreenState>(ScreenState.Loading)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = StatefulContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Only scrolls when the list is the displayed flipper child.
     */
    override fun onTrigger() {
        if (screenState.value is ScreenState.Normal) {
            binding.normalState.layoutsList.smoothScrollToPosition(0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        AppUtils.ScreenOrientation.forceLandscape(activity)
        AppUtils.ScreenOrientation.forcePortrait(activity)

        with(binding.toolbar) {
            setOnMenuItemClickListener(::onLayoutsMenuItemClick)
        }

        binding.errorState.image.setOnClickListener(::onRetryClick)

        with(binding.emptyState) {
            image.setImageResource(ViewIds.emptyLayoutsImage)
            title.setText(ResourceIds.emptyLayoutsTitle)
            description.setText(ResourceIds.emptyLayoutsDescription)
        }

        with(binding.normalState) {
            layoutsList.adapter = CameraGridAdapter(
                layoutsList.context,
                previewLoaders,
                cameraRepository,
                cameraLayoutProvider,
                serverListCache,
                this@CameraLayoutsFragment
            )
        }

        layoutsListMenu = CameraLayoutFactory.createContextMenuHandler(
            activity as BaseActivity,
            { startPeriodicalLayoutsUpdate() },
            layoutSettingsStore,
            cameraLayoutProvider,
            analyticsTracker
        )

        // Reruns updateRoster every time the view returns to STARTED, for example when coming back
        // from the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateRoster()
            }
        }

        // Collects only while at least STARTED; StateFlow replays its latest value, so a change
        // made while stopped is rendered on restart.
        screenState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        binding.bannerContainer.setBannerManager(bannerManager, BannerManager.Mode.AUTHORIZED)

        // updateRoster calls this again later, and the cancel inside replaces this loop rather
        // than adding a second one.
        startPeriodicalLayoutsUpdate()

        analyticsTracker.trackScreen(this, "Список раскладок")
    }

    override fun onCameraClick(layoutId: String, anchor: View) {
        layoutsListMenu.showContextMenu(layoutId, anchor)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every grid item so cells are redrawn for the new configuration.
        layoutsAdapter.notifyDataSetChanged()
    }

    private suspend fun updateLayouts() {
        analyticsTracker.logEvent("Раскладки", "Синхронизация")

        // Switching from Error to Loading shows the spinner while a retry runs.
        if (screenState.value is ScreenState.Error) {
            screenState.value = ScreenState.Loading
        }

        try {
            cameraLayoutProvider.requestUpdate()
        } catch (e: NetworkError) {
            analyticsTracker.logEvent("Раскладки", "Синхронизация неудачна", "${e.httpCode}")
            // Only a Loading screen turns into Error, so when a background refresh fails while
            // state is Normal, the existing grid stays visible.
            if (screenState.value is ScreenState.Loading) {
                screenState.value = ScreenState.Error
            }
            return
        }

        analyticsTracker.logEvent("Раскладки", "Синхронизация успешна")

        val layouts = cameraLayoutProvider.layouts
        // Uses the repository's list after a successful update, not a returned value.
        screenState.value = if (layouts.hasVisibleLayouts()) ScreenState.Normal(layouts) else ScreenState.Empty
    }

    private suspend fun updateRoster() {
        // Without an access token, both the roster load and the polling restart are skipped; the
        // loop started in onViewCreated keeps running.
        if (!createNetworkSdk(this).hasAccessToken()) {
            logger.error("access token is invalid")
            return
        }

        try {
            // Takes only the current emission; a null map becomes an empty collection of servers.
            val servers = cameraRepository.getServersFlow().first().orEmpty().values
            logger.info("Roster loaded successfully")
            (requireActivity() as BaseActivity).requestDoorbellPermissionForServers(servers)
        } catch (e: NetworkError) {
            logger.info("Roster not loaded: $e")
        }

        // Polling restarts whether or not the roster loaded.
        startPeriodicalLayoutsUpdate()
    }

    private fun updateScreenState(state: ScreenState) {
        // The create-layout item is shown only in Normal; if the menu lacks the item, this step is
        // skipped.
        binding.toolbar.menu.findItem(ViewIds2.createLayoutMenuId)?.let {
            it.isVisible = state is ScreenState.Normal
        }

        val isNormal = state is ScreenState.Normal
        // Normal gets the themed background, and every other state gets color 0.
        binding.root.setBackgroundColor(if (isNormal) StatusBarColors.getColor(requireContext(), MenuIds.layoutsBackground, 0) else 0)
        binding.contentFlipper.displayedChild = when (state) {
            ScreenState.Loading -> 0
            ScreenState.Error -> 1
            ScreenState.Empty -> 2
            is ScreenState.Normal -> 3
        }

        if (isNormal) {
            layoutsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Returning true marks the create click as handled; any other item returns false.
     */
    private fun onLayoutsMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            ViewIds2.createLayoutMenuId -> {
                analyticsTracker.logEvent("Раскладки", "Создание")
                EditLayoutController.start(requireActivity())
                true
            }
            else -> false
        }
    }

    private fun onRetryClick(view: View) {
        // Restarting polling triggers an immediate refresh, which first moves Error back to
        // Loading.
        startPeriodicalLayoutsUpdate()
    }

    // Refreshes the layouts every 30 seconds while the view is resumed
    private fun startPeriodicalLayoutsUpdate() {
        // Cancelling first keeps two loops from polling at once.
        layoutsUpdateJob?.cancel()
        layoutsUpdateJob = viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updateLayouts()
                // Ends only through cancellation, either on leaving RESUMED or on a restart;
                // resuming relaunches the block with an immediate refresh.
                while (true) {
                    delay(30 * 1000L)
                    updateLayouts()
                }
            }
        }
    }

    /**
     * Opens the layout screen for the tapped id, while onCameraClick opens the context menu for
     * it.
     */
    override fun onServerClick(layoutId: String) {
        CameraLayoutController.start(requireActivity(), layoutId)
    }

    private fun List<CameraLayout>.hasVisibleLayouts(): Boolean {
        // && binds tighter than ||, so an empty list gives false, one layout with null or empty
        // items gives false, and two or more layouts give true regardless of their items.
        return size > 1 || size == 1 && !this[0].items.isNullOrEmpty()
    }

    companion object
}
