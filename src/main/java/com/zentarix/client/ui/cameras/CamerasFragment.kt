/*
 * Shows the user's cameras as an expandable list whose whole screen follows one ViewState flow.
 * Refresh results, searches, selection changes and notification-state updates each write a new
 * ViewState into `state`. renderState collects it while the view is started and switches the
 * flipper page, toolbar items, action mode and list adapter to match. refreshCameraList waits for
 * the camera store's servers, then updateStateForCameras picks an empty, data, search or selection
 * state and keeps whichever content mode was active. Bulk and per-selection actions open dialogs
 * that build CameraCommand objects, and results come back through the CameraCommandView callbacks
 * such as showCommandResults.
 */
package com.zentarix.client.ui.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.R
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.AlertMuteController
import com.zentarix.client.utility.cameras.BulkCameraActionDialog
import com.zentarix.client.utility.cameras.CameraActionDialogs
import com.zentarix.client.utility.cameras.CameraActionsHelper
import com.zentarix.client.utility.cameras.CameraActionSelectedListener
import com.zentarix.client.utility.cameras.CameraCommand
import com.zentarix.client.utility.cameras.CameraCommandView
import com.zentarix.client.utility.cameras.CameraCommandPresenter
import com.zentarix.client.utility.cameras.CameraPowerPresenter
import com.zentarix.client.utility.cancelStatusBarColorAnimation
import com.zentarix.client.utility.removeActionModeStatusBarColorAnimation
import com.zentarix.client.utility.addActionModeStatusBarColorAnimation
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.data.v5.user.isAddCameraEnabled
import app.ui.binding.ContentStateBinding
import app.ui.binding.HiddenCamerasBinding
import app.ui.binding.MessagePanelBinding
import dialog.AlertDialogBuilder
import app.api.UserRepository
import app.devices.Camera2
import android.content.Context
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import navigation.ScrollableToTop
import app.api.NotificationStateSource as NotificationStateRepository
import org.koin.android.ext.android.inject

/**
 * Acts as its own toolbar MenuProvider, as the adapter's listener for selection changes, and as
 * the CameraCommandView that command dialogs and the presenter report results to.
 */
class CamerasFragment :
    BaseCamerasFragment(),
    MenuProvider,
    ScrollableToTop,
    CameraListAdapter.CamerasChangeListener,
    CameraCommandView {

    companion object

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: ContentStateBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, for example
     * from a callback that outlives the view.
     */
    private val binding get() = _binding!!

    /**
     * Created by setupList together with the list header, so its getter throws until setupList has
     * run.
     */
    private var _hiddenCamerasHeaderBinding: HiddenCamerasBinding? = null

    private val hiddenCamerasHeaderBinding get() = _hiddenCamerasHeaderBinding!!

    /**
     * The banner above the list that renderState shows only when notifications are TurnedOff; it
     * is also created in setupList.
     */
    private var _dndHeaderBinding: MessagePanelBinding? = null

    private val dndHeaderBinding get() = _dndHeaderBinding!!

    /**
     * Its current value is copied into Data and Results states, and its flow is watched in
     * onViewCreated so those states follow later changes.
     */
    private val notificationStateRepository: NotificationStateRepository by inject()

    private val userRepository: UserRepository get() = userManager

    /**
     * Starts as IdleState, which renderState shows as flipper page 0; StateFlow keeps only the
     * latest value, so setting the same value twice renders once.
     */
    internal val state: MutableStateFlow<ViewState> = MutableStateFlow(ViewState.IdleState)

    /**
     * Non-null only while state is Selection; renderState starts it on entering Selection and
     * finishes it for any other state.
     */
    private var actionMode: ActionMode? = null

    /**
     * Assigned in onViewCreated; cameraParamsRequestExecutor reads it, so that property throws
     * UninitializedPropertyAccessException if used earlier.
     */
    private lateinit var _camerasParamsRequestExecutor: CameraCommandPresenter

    /**
     * Valid only after setupList has installed a CameraListAdapter on the list.
     */
    private val adapter: CameraListAdapter
        get() = binding.normalState.camerasList.expandableListAdapter as CameraListAdapter

    /**
     * Contributes only the title set in renderState; it adds no menu items and handles no clicks,
     * and its one job is to leave selection when the user closes the mode.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        // Returning true lets the mode start even though the menu stays empty.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        // False tells the framework the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            (state.value as? ViewState.ContentState.Selection)?.let {
                // Only a Selection state is turned back into Data; when renderState finishes the
                // mode because state already left Selection, the cast gives null and nothing is
                // overwritten.
                state.value = buildDataState(cameraStore.cameraMap, it.isUpdating)
            }
        }
    }

    /**
     * The list info combines the given map, the current list-size preference and the map's
     * plain-mode flag, and the latest notification state is stamped in so the banner matches at
     * once.
     */
    internal fun buildDataState(cameras: CameraMap, isUpdating: Boolean) = ViewState.ContentState.Data(
        BaseCamerasFragment.CameraListInfo(cameras, listSizeType.get(), cameras.isPlainMode()),
        notificationStateRepository.notificationState.value,
        isUpdating,
    )

    /**
     * One name puts that name into the single-camera string; any other count, including zero, uses
     * the plural chosen by the name count, prefixed by finishedCamerasSize. With three names and
     * two finished, the result is "2 " followed by the plural text formatted for 3.
     */
    internal fun buildSelectionTitle(cameraNames: List<String>, finishedCamerasSize: Int): String {
        val nameCount = cameraNames.size
        return if (nameCount == 1) {
            val cameraName = cameraNames.first()
            getString(R.string.action_result_camera, cameraName)
        } else {
            val quantity = resources.getQuantityString(R.plurals.action_result_cameras, nameCount, nameCount)
            "$finishedCamerasSize $quantity"
        }
    }

    /**
     * An empty query keeps every camera; otherwise names are matched by case-insensitive
     * substring, so "door" matches "Front Door". Plain mode is read from the unfiltered map, so
     * filtering does not change the layout mode.
     */
    internal fun buildSearchState(cameras: CameraMap, query: String, isUpdating: Boolean): ViewState.ContentState.SearchState {
        val filteredCameras = if (query.isEmpty()) {
            cameras
        } else {
            cameras.filterEntries { it.value.second.name.contains(query, ignoreCase = true) }
        }

        return when {
            // NoResults carries no list and no notification state, so banner updates in
            // onViewCreated leave it unchanged.
            filteredCameras.isEmpty() -> ViewState.ContentState.SearchState.NoResults(query, isUpdating)
            else -> ViewState.ContentState.SearchState.Results(
                BaseCamerasFragment.CameraListInfo(filteredCameras, listSizeType.get(), cameras.isPlainMode()),
                notificationStateRepository.notificationState.value,
                query,
                isUpdating,
            )
        }
    }

    /**
     * Reads the selected count and the third value from the adapter, so setupList must already
     * have installed it; that third value fills hiddenCamerasCount, which renderState shows in the
     * header when it is positive.
     */
    private fun buildSelectionState(cameras: CameraMap, isUpdating: Boolean) = ViewState.ContentState.Selection(
        BaseCamerasFragment.CameraListInfo(cameras, listSizeType.get(), cameras.isPlainMode()),
        adapter.getSelectedCount(),
        adapter.countVisibleCameras(),
        isUpdating,
    )

    /**
     * An empty cached map returns false without touching state; otherwise the current mode is
     * re-rendered from the cached map before true is returned.
     */
    override fun isPlainModeEnabled(): Boolean {
        val cameraMap = cameraStore.cameraMap
        if (cameraMap.isEmpty()) {
            return false
        }

        updateStateForCameras(cameraMap)
        return true
    }

    /**
     * Rows are added only for actions that apply, and itemsMapping records each row's fixed action
     * code (0 on, 1 off, 2 alerts, 3 select), so a tap maps correctly even when rows are skipped.
     * If every visible camera is online, the rows are off, alerts and select with mapping [1, 2,
     * 3], and tapping row 0 runs code 1.
     */
    private fun showBulkActionsDialog() {
        val activeCameras = adapter.allTurnedCameras
        val visibleCameras = adapter.getVisibleCameras()
        val items = mutableListOf<String>()
        val itemsMapping = mutableListOf<Int>()
        // Each visible entry is judged offline by CameraActionsHelper from both values of its
        // pair.
        val offlineCameras = visibleCameras.filterEntries { CameraActionsHelper.isCameraOffline(it.value.first, it.value.second) }
        val allCameras = cameraStore.getCachedCameras()

        // turn ON
        val cameraToTurnOnMap = allCameras.filterKeys { offlineCameras.containsKey(it) }
        if (offlineCameras.isNotEmpty()) {
            // The plural form follows the size of the adapter's allTurnedCameras, not the offline
            // count.
            items.add(resources.getQuantityString(R.plurals.bulk_action_turn_on, activeCameras.size))
            itemsMapping.add(0)
        }
        // turn OFF
        val onlineCameras = visibleCameras.filterEntries { !CameraActionsHelper.isCameraOffline(it.value.first, it.value.second) }
        val cameraToTurnOffMap = allCameras.filterKeys { onlineCameras.containsKey(it) }
        if (onlineCameras.isNotEmpty()) {
            items.add(resources.getQuantityString(R.plurals.bulk_action_turn_off, activeCameras.size))
            itemsMapping.add(1)
        }
        // enable / disable Alerts
        val alertsMuted = userRepository.api5User?.isDndEnabled() == true
        items.add(if (alertsMuted) getString(R.string.bulk_action_enable_alerts) else getString(R.string.bulk_action_disable_alerts))
        itemsMapping.add(2)

        // switch to the selection mode
        items.add(getString(R.string.bulk_action_select_cameras))
        itemsMapping.add(3)

        AlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.bulk_actions_title)
            setItems(items.toTypedArray()) { _, position ->
                when (itemsMapping[position]) {
                    // Every cached camera outside the target set is passed as `selected`, which
                    // becomes the last argument of showCommandDialog.
                    0 -> turnOnCameras(
                        cameraMap = cameraToTurnOnMap,
                        selected = allCameras.filterKeys { !cameraToTurnOnMap.containsKey(it) },
                    )
                    1 -> turnOffCameras(
                        cameraMap = cameraToTurnOffMap,
                        selected = allCameras.filterKeys { !cameraToTurnOffMap.containsKey(it) },
                    )
                    // Requests the opposite of the mute state read when the dialog was built.
                    2 -> AlertMuteController.createAndShow(
                        !alertsMuted,
                        requireContext(),
                        userRepository,
                    )
                    // Selection can be entered only from Data; in any other state the tap does
                    // nothing.
                    3 -> {
                        (state.value as? ViewState.ContentState.Data)?.let {
                            state.value = buildSelectionState(cameraStore.cameraMap, it.isUpdating)
                        }
                    }
                }
            }
            setNegativeButton(R.string.cancel, null)
            show()
        }
    }

    /**
     * Wraps the targets in a TimedPowerCommand with a -1L duration argument; CameraActionDialogs
     * shows the confirmation and reports results back through this fragment as CameraCommandView.
     */
    private fun turnOffCameras(cameraMap: Map<String, Camera2>, selected: Map<String, Camera2>) {
        CameraActionDialogs.showCommandDialog(
            requireContext(),
            this,
            CameraCommand.TimedCommand.TimedPowerCommand(cameraMap, -1L),
            selected.values,
        )
    }

    /**
     * Uses the untimed power command, which showCommandResults treats as turn-on because every
     * UntimedCommand counts as turning on.
     */
    private fun turnOnCameras(cameraMap: Map<String, Camera2>, selected: Map<String, Camera2>) {
        CameraActionDialogs.showCommandDialog(
            requireContext(),
            this,
            CameraCommand.UntimedCommand.UntimedPowerCommand(cameraMap),
            selected.values,
        )
    }

    internal fun showUnsupportedCamerasMessage(unsupported: List<String>, mode: Int) {
        // No dialog opens when every camera supported the action.
        if (unsupported.isNotEmpty()) {
            CameraActionDialogs.showCameraNamesDialog(requireContext(), unsupported, mode)
        }
    }

    /**
     * Called both from onCreateMenu and on every render, so menu visibility always follows the
     * current state.
     */
    private fun updateMenuItems(menu: Menu, state: ViewState) {
        val searchItem = menu.findItem(R.id.action_search)
        searchItem.isVisible = state is ViewState.ContentState.Data || state is ViewState.ContentState.SearchState
        // Collapsing a hidden but expanded search keeps its action view and back callback from
        // staying active after the item disappears.
        if (!searchItem.isVisible && searchItem.isActionViewExpanded) {
            searchItem.collapseActionView()
        }

        val addItem = menu.findItem(R.id.action_add_camera)
        val visible = state is ViewState.Empty || state is ViewState.ContentState.Data
        val api5User = userRepository.api5User
        // Add camera needs a loaded user with the add permission and an Empty or Data state; a
        // null user hides it.
        addItem.isVisible = api5User != null && api5User.isAddCameraEnabled && visible

        val bulkItem = menu.findItem(R.id.action_bulk_actions)
        bulkItem.isVisible = state is ViewState.ContentState.Data
    }

    /**
     * Applies one state to the whole screen: menu, group-switch availability, action mode, flipper
     * page, refresher and list content. It runs on every emission of `state` while the view
     * lifecycle is started.
     */
    internal fun renderState(state: ViewState) {
        requireToolbarHost().toolbar.menu.let { menu ->
            updateMenuItems(menu, state)
        }
        // Switching to groups is offered while the cameras are shown, as GroupsFragment does for its groups.
        viewModel.setSelectionAvailable(state is ViewState.ContentState.Data)

        if (state is ViewState.ContentState.Selection) {
            if (actionMode == null) {
                // Starting the mode only once keeps repeated Selection emissions, such as count
                // changes, from stacking modes.
                actionMode = (requireActivity() as MainActivity).startSupportActionMode(actionModeCallback)
            }
        } else {
            // finish runs onDestroyActionMode, whose own Selection check keeps it from writing
            // over the state being rendered here.
            actionMode?.finish()
            actionMode = null
        }

        // Pages: 0 idle, 1 loading, 2 plain empty, 3 promo empty, 4 no results, 5 the list for the
        // other content states. NoResults is itself a ContentState, so it must come before the
        // ContentState branch because `when` takes the first match.
        binding.contentFlipper.displayedChild = when (state) {
            is ViewState.IdleState -> 0
            is ViewState.LoadingState -> 1
            is ViewState.Empty -> if (state.isPromo) 3 else 2
            is ViewState.ContentState.SearchState.NoResults -> 4
            is ViewState.ContentState -> 5
        }

        updatePromo(binding.promoContainer)

        // Pull-to-refresh is enabled only for content states, and the spinner is stopped only when
        // isUpdating is false, so it keeps spinning while refreshCameraList is waiting.
        binding.refresher.isEnabled = state is ViewState.ContentState
        if (state is ViewState.ContentState) {
            if (!state.isUpdating) {
                binding.refresher.isRefreshing = false
            }
            // Mode 0, 1 or 2 tells the adapter whether it is showing plain data, selection or
            // search results.
            adapter.setMode(state.mode)
            var isListHeaderVisible = false
            var isSelectionVisible = false
            when (state) {
                is ViewState.ContentState.Data -> {
                    // Only Data clears the adapter before setting new data; search and selection
                    // states pass their data without clearing.
                    adapter.clear()
                    adapter.setData(state.dataInfo)
                }
                is ViewState.ContentState.SearchState.NoResults -> {
                    // NoResults shows page 4, so only its title text needs updating.
                    binding.noResultsState.title.text = getString(R.string.search_no_results, state.query)
                }
                is ViewState.ContentState.SearchState.Results -> {
                    adapter.setData(state.dataInfo, state.query)
                }
                is ViewState.ContentState.Selection -> {
                    adapter.setData(state.dataInfo)
                    // Zero selected shows the prompt text; otherwise the plural is formatted with
                    // the count, for example 3 for three cameras.
                    binding.normalState.chooseActionButton.text = if (state.selectedCamerasCount == 0) {
                        getString(R.string.choose_cameras)
                    } else {
                        resources.getQuantityString(
                            R.plurals.choose_action_selected,
                            state.selectedCamerasCount,
                            state.selectedCamerasCount,
                        )
                    }
                    actionMode?.title = if (state.selectedCamerasCount == 0) {
                        getString(R.string.selection_title_empty)
                    } else {
                        getString(R.string.selection_title_count, state.selectedCamerasCount)
                    }
                    // The hidden-cameras header stays hidden for every state but a Selection with
                    // a positive count, because isListHeaderVisible starts false.
                    if (state.hiddenCamerasCount > 0) {
                        hiddenCamerasHeaderBinding.hiddenCamerasHint.text =
                            resources.getQuantityString(
                                R.plurals.hidden_cameras,
                                state.hiddenCamerasCount,
                                state.hiddenCamerasCount,
                            )
                        isListHeaderVisible = true
                    }
                    isSelectionVisible = true
                }
            }

            hiddenCamerasHeaderBinding.root.isVisible = isListHeaderVisible
            binding.normalState.chooseActionButton.isVisible = isSelectionVisible

            // Only Data and Results carry a notification state; Selection and NoResults give null,
            // which hides the banner.
            val notificationState = (state as? ViewState.ContentState.NotificationAwareState)?.notificationState
            val isDndBannerVisible = notificationState is NotificationState.TurnedOff
            // The type check is repeated so the compiler can smart-cast to TurnedOff for the
            // extension call.
            if (notificationState is NotificationState.TurnedOff) {
                dndHeaderBinding.message.text = notificationState.toString(requireContext())
            }

            dndHeaderBinding.root.isGone = !isDndBannerVisible
        }
    }

    /**
     * The menu provider is tied to viewLifecycleOwner, so it is removed when the view is
     * destroyed.
     */
    private fun setupToolbar() {
        requireToolbarHost().run {
            toolbar.setTitle(R.string.cameras_title)
            toolbar.subtitle = null
            toolbar.navigationIcon = null

            addMenuProvider(this@CamerasFragment, viewLifecycleOwner)
        }
    }

    private fun setupEmptyState() = bindEmptyState(binding.emptyState)

    private fun setupErrorState() = bindErrorState(binding.errorState)

    private fun setupPromoBanner() = bindPromoState(binding.promoContainer)

    private fun setupRefresher() = bindRefresher(binding.refresher)

    /**
     * Builds one header holding the DND banner and then the hidden-cameras hint, adds it before
     * installing the adapter, and installs the CameraListAdapter that the `adapter` getter casts
     * to.
     */
    private fun setupList() {
        val contentState = binding.normalState

        LinearLayout(contentState.camerasList.context).also { container ->
            container.id = R.id.cameras_list_header
            container.orientation = LinearLayout.VERTICAL
            val inflater = LayoutInflater.from(container.context)
            val dndHeader = MessagePanelBinding.inflate(inflater, container, true)
            dndHeader.run {
                // Passes false, the same value the bulk dialog passes when alerts are muted and
                // its row offers to enable them.
                button.setOnClickListener { AlertMuteController.createAndShow(false, requireContext(), userRepository) }
            }
            _dndHeaderBinding = dndHeader

            _hiddenCamerasHeaderBinding = HiddenCamerasBinding.inflate(inflater, container, true)

            // The header is added before setAdapter is called.
            contentState.camerasList.addHeaderView(container)
            contentState.camerasList.setAdapter(
                CameraListAdapter(
                    contentState.camerasList.context,
                    previewLoaders,
                    cameraStore,
                    serverListCache,
                    userRepository,
                    notificationSettings,
                    this,
                    this,
                ),
            )

            contentState.chooseActionButton.setOnClickListener {
                // Selected ids missing from the cached cameras are dropped from the dialog's
                // input.
                val selectedIds = adapter.getSelectedIds()
                val allItems = cameraStore.getCachedCameras()
                val selected = allItems.filterKeys { selectedIds.contains(it) }

                // Throws IllegalArgumentException if the user has not loaded yet.
                val api5User = requireNotNull(userRepository.api5User)
                val notificationStatuses = notificationSettings.getNotificationStatuses()
                BulkCameraActionDialog(
                    selected,
                    api5User,
                    notificationStatuses,
                    CommandResultCallback(),
                ).show(
                    parentFragmentManager,
                    BulkCameraActionDialog::class.java.simpleName,
                )
            }
        }
    }

    /**
     * Receives the bulk dialog's choice, with codes 0 turn on, 1 turn off, 2 timed notifications
     * and 3 untimed notifications; any other code does nothing. When no camera qualifies, it only
     * lists the names of the cameras the action does not fit.
     */
    private inner class CommandResultCallback : CameraActionSelectedListener {
        override fun onCameraAction(
            mode: Int,
            cameras: Map<String, Camera2>,
            wrongActionCameras: Map<String, Camera2>,
        ) {
            if (cameras.isEmpty()) {
                CameraActionDialogs.showCameraNamesDialog(
                    requireContext(),
                    wrongActionCameras.values.map { it.name },
                    mode,
                )
                return
            }

            when (mode) {
                0 -> turnOnCameras(cameraMap = cameras, selected = wrongActionCameras)
                1 -> turnOffCameras(cameraMap = cameras, selected = wrongActionCameras)
                2 -> {
                    CameraActionDialogs.showCommandDialog(
                        requireContext(),
                        this@CamerasFragment,
                        CameraCommand.TimedCommand.TimedNotificationsCommand(cameras, -1L),
                        wrongActionCameras.values,
                    )
                }
                3 -> {
                    CameraActionDialogs.showCommandDialog(
                        requireContext(),
                        this@CamerasFragment,
                        CameraCommand.UntimedCommand.UntimedNotificationsCommand(cameras),
                        wrongActionCameras.values,
                    )
                }
            }
        }
    }

    /**
     * No cameras gives the non-promo Empty state, page 2. Otherwise the current content mode is
     * kept: a search keeps its query, a selection stays a selection, and idle, loading or empty
     * states become Data. isUpdating is always false here, which stops the refresh spinner.
     */
    private fun updateStateForCameras(cameras: CameraMap) {
        if (cameras.isEmpty()) {
            state.value = ViewState.Empty(false)
        } else {
            refreshTimer.onCamerasUpdated()

            val value = state.value
            state.value = when (value) {
                is ViewState.ContentState.SearchState -> buildSearchState(cameras, value.query, false)
                is ViewState.ContentState.Selection -> buildSelectionState(cameras, false)
                else -> buildDataState(cameras, false)
            }
        }
    }

    /**
     * Marks the current state as updating, waits for the camera store's servers, then renders the
     * result. A first load that fails moves Idle to Loading, page 1; a retry moves Loading back to
     * Idle while waiting, and a second failure returns it to Loading. Content states only toggle
     * isUpdating. Exceptions other than NetworkError propagate to the caller.
     */
    public override suspend fun refreshCameraList() {
        state.update {
            when (it) {
                is ViewState.LoadingState -> ViewState.IdleState
                is ViewState.ContentState -> it.withUpdating(true)
                else -> it
            }
        }

        try {
            coroutineScope {
                cameraStore.awaitServers()
            }
        } catch (ignore: NetworkError) {
            state.update {
                when (it) {
                    is ViewState.IdleState -> ViewState.LoadingState
                    is ViewState.ContentState -> it.withUpdating(false)
                    else -> it
                }
            }
            return
        }

        // The doorbell permission request runs before the state update that renders the same map.
        val cameraMap = cameraStore.cameraMap
        (requireActivity() as MainActivity).requestDoorbellPermissionForMap(cameraMap)
        updateStateForCameras(cameraMap)
    }

    /**
     * The refresh timer restarts only while a list state is showing.
     */
    override fun onResume() {
        super.onResume()
        if (state.value is ViewState.ContentState) {
            refreshTimer.onCamerasUpdated()
        }
    }

    override val cameraParamsRequestExecutor: CameraPowerPresenter
        get() = _camerasParamsRequestExecutor

    /**
     * Called by the adapter; only a Selection gets the new count, and copy keeps its list, hidden
     * count and updating flag.
     */
    override fun onCamerasChanged() {
        (state.value as? ViewState.ContentState.Selection)?.let {
            state.value = it.copy(selectedCamerasCount = adapter.getSelectedCount())
        }
    }

    override fun scrollToTop() {
        // Scrolling needs the list page, so other states ignore the request.
        if (state.value is ViewState.ContentState) {
            binding.normalState.camerasList.smoothScrollToPosition(0)
        }
    }

    /**
     * isTurnOn is true for any UntimedCommand, whether power or notifications. mode here is 0 for
     * power and 1 for notifications, unlike the 0-3 codes in CommandResultCallback. The work runs
     * in the view lifecycle scope, so it is cancelled when the view is destroyed.
     */
    override fun showCommandResults(
        cameraNames: List<String>,
        unsupportedCameraNames: List<String>,
        requestsParams: List<CameraPowerPresenter.CameraActionRequest>,
        command: CameraCommand,
    ) {
        val isTurnOn = command is CameraCommand.UntimedCommand
        // 0 - power requests, 1 - notification requests
        val mode = when (command) {
            is CameraCommand.TimedCommand.TimedNotificationsCommand,
            is CameraCommand.UntimedCommand.UntimedNotificationsCommand,
            -> 1
            is CameraCommand.TimedCommand.TimedPowerCommand,
            is CameraCommand.UntimedCommand.UntimedPowerCommand,
            -> 0
        }
        viewLifecycleOwner.lifecycleScope.launch {
            runCameraCommand(this@CamerasFragment, cameraNames, requestsParams, unsupportedCameraNames, mode, isTurnOn, command)
        }
    }

    /**
     * mode must be 0 or 1; anything else throws IllegalArgumentException before a dialog is shown.
     * The message lists each failed name on its own bulleted line, so ["A", "B"] gives two lines.
     * Retry runs the given callback, while dismiss first shows the unsupported names and then
     * leaves selection mode.
     */
    internal fun showRequestsErrorDialog(
        failedCamerasNames: List<String>,
        unsupportedCamerasNames: List<String>,
        mode: Int,
        isTurnOn: Boolean,
        retry: () -> Unit,
    ) {
        AlertDialogBuilder(requireContext()).apply {
            val cameraCount = failedCamerasNames.size
            val title = when (mode) {
                0 ->
                    if (isTurnOn) {
                        // Turn-on failures use a plain plural count, while turn-off failures get a
                        // summary from CameraActionDialogs that also counts unsupported cameras.
                        resources.getQuantityString(R.plurals.turn_on_failed, cameraCount, cameraCount)
                    } else {
                        CameraActionDialogs.buildFailureSummary(
                            requireContext(),
                            mode,
                            cameraCount,
                            unsupportedCamerasNames.size,
                        )
                    }
                1 -> {
                    val pluralsId = if (isTurnOn) {
                        R.plurals.notifications_on_failed
                    } else {
                        R.plurals.notifications_off_failed
                    }
                    resources.getQuantityString(pluralsId, cameraCount, cameraCount)
                }
                else -> throw IllegalArgumentException("Unknown CameraRequestsMode")
            }
            setTitle(title)
            setMessage(
                failedCamerasNames.joinToString(separator = "\n") {
                    buildString {
                        append(getString(R.string.list_item_bullet))
                        append(" ")
                        append(it)
                    }
                },
            )
            setPositiveButton(R.string.retry) { _, _ ->
                retry()
            }
            setNegativeButton(R.string.requests_error_dismiss) { _, _ ->
                showUnsupportedCamerasMessage(unsupportedCamerasNames, mode)
                (state.value as? ViewState.ContentState.Selection)?.let {
                    state.value = buildDataState(cameraStore.cameraMap, it.isUpdating)
                }
            }
            show()
        }
    }

    /**
     * Order matters: the presenter and the list, with its adapter and header bindings, must exist
     * before the first state is rendered, because renderState reads them. The state flows are
     * collected only after all setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _camerasParamsRequestExecutor = CameraCommandPresenter(this)

        setupToolbar()
        setupRefresher()
        setupErrorState()
        setupEmptyState()
        setupPromoBanner()
        setupList()

        // flowWithLifecycle collects only while the view is at least started, and because
        // StateFlow replays, the current state renders again on every start.
        state
            .flowWithLifecycle(
                lifecycle = viewLifecycleOwner.lifecycle,
            )
            .onEach(::renderState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A notification change updates only Data or Results; the new state then goes through
        // renderState, which refreshes the banner.
        notificationStateRepository.notificationState
            .flowWithLifecycle(
                lifecycle = viewLifecycleOwner.lifecycle,
            )
            .onEach { notificationState ->
                (state.value as? ViewState.ContentState.NotificationAwareState)?.let {
                    state.value = it.withNotificationState(notificationState)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        startPeriodicalUpdate()
        // The status bar animation added here is removed in onDestroyView.
        requireActivity().window.addActionModeStatusBarColorAnimation()
        analyticsTracker.trackScreen(this, "Камеры")
    }

    /**
     * The back callback starts enabled only if search is already expanded, and it is handed to
     * SearchMenuListener with this fragment. maxWidth set to Int.MAX_VALUE lets the search view
     * fill the toolbar.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.cameras, menu)
        updateMenuItems(menu, state.value)

        val searchItem = menu.findItem(R.id.action_search)
        val backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            searchItem.isActionViewExpanded,
        ) {
            searchItem.collapseActionView()
        }
        searchItem.setOnActionExpandListener(SearchMenuListener(backPressedCallback, this))
        val searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.search_cameras_hint)
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(SearchQueryListener(searchView, this))
    }

    /**
     * Finishing the action mode may run onDestroyActionMode, which writes only to state, so the
     * bindings can be cleared afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        actionMode?.finish()
        actionMode = null
        requireActivity().window.cancelStatusBarColorAnimation()
        requireActivity().window.removeActionModeStatusBarColorAnimation()
        _hiddenCamerasHeaderBinding = null
        _dndHeaderBinding = null
        _binding = null
    }

    override fun showUnsupportedCameras(command: CameraCommand, unsupportedCameras: Collection<Camera2>) {
        // Forwards unsupported cameras to the presenter, which handles them for the given command.
        _camerasParamsRequestExecutor.handleCommand(command, unsupportedCameras)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ContentStateBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Returns true only for the two items handled here, so other items go to the next provider.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_add_camera -> {
                openAddCameraScreen()
                true
            }
            R.id.action_bulk_actions -> {
                showBulkActionsDialog()
                true
            }
            else -> false
        }
    }

    /**
     * Every screen condition is one of these types; ContentState covers every state that shows the
     * list or a search result, and only these support isUpdating.
     */
    internal sealed class ViewState {

        /**
         * isPromo picks flipper page 3 instead of 2; this fragment itself creates only
         * Empty(false).
         */
        data class Empty(val isPromo: Boolean) : ViewState()

        /**
         * Set when the first server wait fails with nothing shown; renderState shows it as page 1.
         */
        object LoadingState : ViewState()

        object IdleState : ViewState()

        // mode: 0 - data, 1 - selection, 2 - search
        sealed class ContentState(val mode: Int) : ViewState() {

            abstract val isUpdating: Boolean

            abstract fun withUpdating(isUpdating: Boolean): ContentState

            /**
             * Implemented by Data and Results only, so only they receive notification updates and
             * can show the banner.
             */
            interface NotificationAwareState {
                val notificationState: NotificationState?

                fun withNotificationState(notificationState: NotificationState?): ContentState
            }

            data class Data(
                val dataInfo: BaseCamerasFragment.CameraListInfo,
                override val notificationState: NotificationState?,
                override val isUpdating: Boolean,
            ) : ContentState(0), NotificationAwareState {
                override fun withNotificationState(notificationState: NotificationState?) =
                    copy(notificationState = notificationState)

                override fun withUpdating(isUpdating: Boolean) = copy(isUpdating = isUpdating)
            }

            /**
             * Both search states share mode 2 and keep the query, so updateStateForCameras can
             * rebuild them with the same filter.
             */
            sealed class SearchState : ContentState(2) {
                abstract val query: String

                data class NoResults(
                    override val query: String,
                    override val isUpdating: Boolean,
                ) : SearchState() {
                    override fun withUpdating(isUpdating: Boolean) = copy(isUpdating = isUpdating)
                }

                data class Results(
                    val dataInfo: BaseCamerasFragment.CameraListInfo,
                    override val notificationState: NotificationState?,
                    override val query: String,
                    override val isUpdating: Boolean,
                ) : SearchState(), NotificationAwareState {
                    override fun withNotificationState(notificationState: NotificationState?) =
                        copy(notificationState = notificationState)

                    override fun withUpdating(isUpdating: Boolean) = copy(isUpdating = isUpdating)
                }
            }

            /**
             * Not notification-aware, so the DND banner is hidden while selecting.
             */
            data class Selection(
                val dataInfo: BaseCamerasFragment.CameraListInfo,
                val selectedCamerasCount: Int,
                val hiddenCamerasCount: Int,
                override val isUpdating: Boolean,
            ) : ContentState(1) {
                override fun withUpdating(isUpdating: Boolean) = copy(isUpdating = isUpdating)
            }
        }
    }
}

/**
 * Sends every request at once and waits for all of them; gives the names of the cameras whose
 * request failed with a NetworkError. One failure does not cancel the others.
 */
private suspend fun CameraPowerPresenter.performRequests(
    requests: List<CameraPowerPresenter.CameraActionRequest>,
): List<String> {
    // Requests can finish on different threads, so the list is synchronized; toList copies it only
    // after supervisorScope has waited for every child.
    val failedNames = java.util.Collections.synchronizedList(ArrayList<String>())
    supervisorScope {
        for (request in requests) {
            launch {
                try {
                    request.call.executeAsync()
                } catch (ex: NetworkError) {
                    failedNames.add(request.cameraName)
                }
            }
        }
    }
    return failedNames.toList()
}

/**
 * A permanent turn-off gives the short text, while a temporary one gives the "until" text with
 * untilMillis formatted by AppUtils.
 */
private fun NotificationState.TurnedOff.toString(context: Context): String = when (this) {
    is NotificationState.TurnedOff.Permanently -> context.getString(R.string.tm_notification_status_turned_off_short)
    is NotificationState.TurnedOff.Temporarily -> context.getString(
        R.string.tm_notification_status_turned_off_until,
        AppUtils.formatTimestampOptionalAgo(context, untilMillis, false),
    )
}
