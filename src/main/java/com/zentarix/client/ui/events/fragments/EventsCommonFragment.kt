/*
 * Shows a paged list of camera events, either for one camera (when both the "sid" and "cid"
 * arguments are present) or for all cameras. EventsFilterViewModel drives the screen: its
 * stateFlow goes through updateScreenState, which picks the flipper child and hands loaded rosters
 * to EventsAdapter. Scrolling near the end asks the view model for older events, and the swipe
 * refresher or the new-events button asks for newer ones. A card or list view mode is stored in
 * UserDataCache and toggled from the toolbar menu, which is registered with the ToolbarHost found
 * in onAttach. The binding exists only between onCreateView and onDestroyView, and setupEventList
 * must run before the flows that touch the adapter are collected.
 */
package com.zentarix.client.ui.events.fragments

import app.camera.media.CameraActionHandler
import app.camera.media.CloudArchivePromoContract
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.color.MaterialColors
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.common.optionalArgument
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.usecases.EventsUpdater
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.ui.events.EventsAdapter
import com.zentarix.client.ui.events.EventsAdCardsHelper
import com.zentarix.client.ui.events.LayoutCompleteAwareLinearLayoutManager
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.sdk.network.data.error.NetworkError
import version.AppVersionHolder
import app.ui.binding.EventsListBinding
import app.ui.binding.ListStateBinding
import app.preview.EventPreviewParams
import app.events.MultipleCamerasConfiguration
import app.events.EventFilterTypesViewModelFactory
import app.events.EventsFilterViewModel
import app.events.OneCameraConfiguration
import app.events.SpacingItemDecoration
import extensions.applyDefaultStyle
import extensions.indicatorOffsetChanges
import extensions.scrollToTop
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import metrics.EventsViewMode
import app.navigation.Callback
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import app.api.UserRepository
import kotlin.time.Duration.Companion.seconds

class EventsCommonFragment : Fragment(), MenuProvider, Callback {
    /**
     * Resolved eagerly from Koin with the "AppVersionHolder" qualifier while the fragment is
     * constructed, unlike the lazily injected fields below; it is only passed on to
     * EventsAdCardsHelper.
     */
    private val appVersion: String = get<AppVersionHolder<String>>(named("AppVersionHolder")).value
    private val userSession: UserRepository by inject()
    private val userDataCache: UserDataCache by inject()
    private val camerasRepository: CameraRepository by inject()
    private val analyticsTracker: AnalyticsTracker by inject()
    private val cameraContextManager: CameraContextManager by inject()
    private val cameraEventMessages: CameraEventMessages by inject()
    private val eventsUpdater: EventsUpdater by inject()
    /**
     * Read from the arguments under the keys newInstance writes; null when the key is absent. Only
     * when both ids are non-null does the screen use a single-camera configuration.
     */
    private val serverIdArg by optionalArgument<String?>("sid")
    private val cameraIdArg by optionalArgument<Int?>("cid")
    /**
     * The factory receives the updater and both argument ids, so the view model is scoped to the
     * camera selection; it is built on first access.
     */
    private val viewModel by viewModels<EventsFilterViewModel> { EventFilterTypesViewModelFactory(eventsUpdater, serverIdArg, cameraIdArg) }
    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: ListStateBinding? = null
    /**
     * The adapter, layout manager and both decorations are assigned in setupEventList, so touching
     * them before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: EventsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var cardModeDecoration: RecyclerView.ItemDecoration
    private lateinit var listModeDecoration: RecyclerView.ItemDecoration
    /**
     * Created in onCreateMenu; until then updateFilterBadge does nothing.
     */
    private var filterBadge: BadgeDrawable? = null
    /**
     * Set by loadCardViewMode before the list is built, and read by the adapter, the decorations,
     * the menu title and analytics.
     */
    private var cardViewMode: Boolean = false
    private var toolbarHost: ToolbarHost? = null
    /**
     * Registered as a property initializer, so registration happens before the fragment is
     * created, as the Activity Result API requires. Whatever boolean comes back, the roster is
     * refreshed and the ad card check runs afterwards.
     */
    private val openEventLauncher =
        registerForActivityResult(CloudArchivePromoContract()) { isGranted: Boolean ->
            isGranted
                .also {
                    updateRoster { showSpecialOfferIfNeeded() }
                }
        }

    /**
     * Removes the events ad card only when the current user has the clips feature and is not
     * flagged to see the clips offer; with no user nothing happens.
     */
    private fun showSpecialOfferIfNeeded() {
        userSession.userOrNull?.takeIf {
            it.isEventClipsFeatureAvailable && !it.showEventClipsSpecialOfferToUser
        }?.also {
            dismissEventsAdCard()
        }
    }

    /**
     * First clears the offer flag on the stored user, then removes the ad card from a copy of the
     * adapter's list and assigns the copy back, so the adapter gets a new list through its setter.
     * If no ad card is found, the list is left as it is.
     */
    private fun dismissEventsAdCard() {
        userSession.userOrNull?.also { user ->
            userSession.updateUser(user.changedShowEventClipsSpecialOfferToUser(false))
        }
        adapter.findAdCard(EventsAdCardsHelper.AdCardType.Events)?.also { event ->
            adapter.cameraEvents.copy()?.also { events ->
                events.remove(event)
                adapter.cameraEvents = events
            }
        }
    }

    /**
     * toolbarHost is set in onAttach and cleared in onDetach, so this throws IllegalStateException
     * outside that span.
     */
    private fun requireToolbarHost(): ToolbarHost {
        return checkNotNull(toolbarHost) {
            "Fragment $this is not attached to a ToolbarHost."
        }
    }

    private fun loadMoreEvents() {
        // Shows the progress footer before the request; applyRoster hides it, and a LoadMoreError
        // replaces it with the error footer.
        adapter.showProgress()
        // The next page ends one millisecond before the time of the event returned by lastEvent,
        // so a last event at 1000 requests up to 999. When no such event exists, 0 is sent.
        viewModel.loadMore(adapter.lastEvent()?.timestamp?.minus(1) ?: 0L)
    }

    private fun onListScrolledToEnd(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, itemCount: Int) {
        // Start loading the next page when the last visible item is within five items of the end.
        if (lastVisibleItemPosition >= itemCount - 5) {
            // Example: with 40 items, a last visible position of 35 satisfies 35 >= 35 and loads,
            // while 34 does not. This runs on every vertical scroll step, so loadMore can be
            // called several times while the end stays in view.
            loadMoreEvents()
        }
        // Runs on every scroll, not only near the end, so the adapter always knows which rows are
        // on screen.
        adapter.onVisibleRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition)
    }

    /**
     * Releases any playing item and scrolls to the top, shows the spinner, then asks for newer
     * events. The spinner is cleared by applyRoster or by a FetchNewError.
     */
    private fun onRefreshClicked() {
        clearEventsList()
        requireBinding().normalState.refresher.isRefreshing = true
        refreshEvents()
    }

    private fun onEmptyActionClicked() {
        viewModel.retryButtonClicked()
    }

    private fun onFilterClicked() {
        showFilterDialog()
    }

    private fun onScrollToTopClicked() {
        // Removes no items: clearEventsList only releases the played item and scrolls the list to
        // the top.
        clearEventsList()
    }

    private fun openEvent(event: CameraEvent) {
        // The cameraMap entry for the event address is destructured into server and camera; an
        // address that is not in the map makes the tap do nothing.
        val (server, camera) = camerasRepository.cameraMap[event.address] ?: return
        // Without a local or remote archive, the event goes through the CloudArchivePromoContract
        // launcher. Otherwise the player opens seeked to the event time.
        if (!camera.hasLocalArchive && !camera.isRemoteArchiveActive) {
            // The camera context is set to the event's host and port before the contract is
            // launched with the event.
            cameraContextManager.setCameraContext(event.host, event.port)
            openEventLauncher.launch(event)
        } else {
            PlayerLaunchBuilder(javaClass.simpleName, camerasRepository, cameraContextManager).apply {
                forServerCamera(event.host, event.port)
                time(event.time)
                launch(requireContext())
            }
        }
    }

    /**
     * Logs the current view mode to analytics. Card mode takes precedence: a user with clips in
     * card mode logs Card, and a user with clips in list mode logs ClipsOn. No user, or a user
     * without clips, in list mode logs ClipsOff.
     */
    private fun updateEventsModeStyle() {
        userSession.userOrNull
            .let { user ->
                when {
                    cardViewMode -> EventsViewMode.Card
                    user != null && user.isEventClipsFeatureAvailable -> EventsViewMode.ClipsOn
                    else -> EventsViewMode.ClipsOff
                }
            }.also(analyticsTracker::logEvent)
    }

    /**
     * A stored flag always wins. Otherwise the mode follows the user's clips feature and that
     * value is persisted. With no user the mode defaults to true and nothing is stored, so the
     * next launch decides again.
     */
    private fun loadCardViewMode() {
        cardViewMode = if (userDataCache.isEventsCardViewFlagPresent) {
            userDataCache.isEventsInCardViewMode()
        } else {
            userSession.userOrNull?.isEventClipsFeatureAvailable?.also {
                userDataCache.setEventsInCardViewMode(it)
            } ?: true
        }
    }

    /**
     * Order matters here: the layout manager is assigned before the adapter's observers use it,
     * and both decorations are built before applyItemDecoration swaps between them.
     */
    private fun setupEventList() {
        val normalState = requireBinding().normalState
        val list = normalState.eventsList.apply {
            setHasFixedSize(true)
        }
        // The lambda forwards the first and last item positions that this layout manager reports
        // to the adapter. This reaches the adapter even when no scroll event fires.
        list.layoutManager = LayoutCompleteAwareLinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false,
        ) { firstItem, lastItem ->
            adapter.onVisibleRangeChanged(firstItem, lastItem)
        }.also {
            layoutManager = it
        }
        // The stored debug config is used only when its frame count (qty) is above 0.
        val debugEvents = userDataCache.getDebugEventsConfig()?.takeIf {
            it.qty > 0
        } ?: EventPreviewParams.resolveDefault(requireContext())

        //Checking if it's device or group of devices event filter
        val needToShowOfferToSubscribe = true
        // hasSelectedCamera checks that both arguments are non-null, and the !! operators below
        // depend on that check.
        val cameraConfig = if (hasSelectedCamera()) {
            OneCameraConfiguration(serverIdArg!!, cameraIdArg!!, needToShowOfferToSubscribe)
        } else {
            MultipleCamerasConfiguration(needToShowOfferToSubscribe)
        }

        // adsManager is null when the configuration does not want ads. The two helper constructors
        // take their arguments in different orders, and only the single-camera one gets the server
        // and camera ids. Both are given the same roster refresh and ad dismissal callbacks.
        val adsManager = if (cameraConfig.needToShowAds) {
            when (cameraConfig) {
                is OneCameraConfiguration -> EventsAdCardsHelper(
                    cameraConfig.serverId,
                    cameraConfig.cameraId,
                    camerasRepository,
                    userSession,
                    appVersion,
                    {
                        updateRoster()
                    },
                    {
                        dismissEventsAdCard()
                    },
                    analyticsTracker,
                )

                is MultipleCamerasConfiguration -> EventsAdCardsHelper(
                    appVersion,
                    camerasRepository,
                    userSession,
                    {
                        updateRoster()
                    },
                    {
                        dismissEventsAdCard()
                    },
                    analyticsTracker,
                )
            }
        } else {
            null
        }

        // Casts the activity to BaseActivity; a host activity of any other type throws
        // ClassCastException here.
        val fragmentManager = requireActivity() as BaseActivity

        // The handler gets a reference to openEvent, the root view and the snackbar callback that
        // moves the scroll-to-top button, and it runs its work in the view lifecycle scope.
        val helper = CameraActionHandler(
            fragmentManager,
            ::openEvent,
            cameraContextManager,
            camerasRepository,
            cameraEventMessages,
            requireBinding().root,
            ScrollToTopButtonSnackbarCallback(),
            viewLifecycleOwner.lifecycleScope,
        )
        // The callbacks open a tapped event, load the next page, and report the events currently
        // visible to the view model.
        adapter = EventsAdapter(
            list,
            helper,
            {
                openEvent(it)
            },
            {
                loadMoreEvents()
            },
            cameraConfig,
            debugEvents,
            adsManager,
            {
                viewModel.notifyVisibleEvents(it)
            },
            cardViewMode,
        )
        // When rows are inserted at position 0 while the first row is fully visible, the list is
        // scrolled back to 0 so the new rows show at the top. If the user has scrolled away, their
        // position is kept.
        adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0
                    ) {
                        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        if (firstVisiblePosition == 0) list.scrollToPosition(0)
                    }
                }
            },
        )

        // Both decorations are built once, and applyItemDecoration swaps between them whenever the
        // mode changes.
        cardModeDecoration = SpacingItemDecoration(
            verticalSpacing = resources.getDimensionPixelSize(R.dimen.events_card_spacing),
        )
        listModeDecoration = DividerItemDecoration(requireContext(), layoutManager.orientation).apply {
            AppCompatResources.getDrawable(requireContext(), R.drawable.events_list_divider)?.let { divider ->
                setDrawable(divider)
            }
        }
        normalState.applyItemDecoration()
        list.adapter = adapter
        // The adapter observes the view lifecycle, so it follows the view's lifecycle events
        // rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(adapter)

        normalState.refresher.apply {
            applyDefaultStyle()
            setOnRefreshListener { onSwipeRefresh() }
        }

        // The scroll-to-top button is hidden only while position 0 is the first visible row. The
        // dy check skips horizontal-only calls and the zero-delta onScrolled call that
        // RecyclerView makes after a layout, so paging is checked only on real vertical movement.
        list.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    normalState.also {
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            it.scrollToTopButton.hide()
                        } else {
                            it.scrollToTopButton.show()
                        }
                    }
                    if (dy != 0) {
                        onListScrolledToEnd(
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition(),
                            adapter.itemCount,
                        )
                    }
                }
            },
        )
    }

    private fun onSwipeRefresh() {
        refreshEvents()
    }

    /**
     * A FetchNewError stops the refresh spinner and shows a toast, and the list stays as it was. A
     * LoadMoreError shows the adapter's error footer in place of the progress footer.
     */
    private fun handleStatusEffect(status: EventsFilterViewModel.ViewState.Error.PageError) {
        when (status) {
            EventsFilterViewModel.ViewState.Error.PageError.FetchNewError -> {
                requireBinding().normalState.refresher.isRefreshing = false
                Toast.makeText(requireContext(), R.string.generic_oops_error, Toast.LENGTH_LONG).show()
            }

            EventsFilterViewModel.ViewState.Error.PageError.LoadMoreError -> {
                adapter.showError()
            }
        }
    }

    private fun showFilterDialog() {
        // The tag lookup stops quick repeated taps from stacking two filter dialogs.
        val existingFragment = childFragmentManager.findFragmentByTag("filter_fragment_tag")
        if (existingFragment != null) return
        EventsFilterSetupFragment()
            .show(childFragmentManager, "filter_fragment_tag")
    }

    private fun clearEventsList() {
        adapter.releasePlayedItem(false, false)
        requireBinding().normalState.eventsList.scrollToTop()
    }

    /**
     * When replace is true the adapter's data is swapped for the roster (a refresh or the first
     * page); otherwise the roster is appended as the next page. Either way the footer and the
     * spinner are cleared first.
     */
    private fun applyRoster(roster: ObjectsRoster<CameraEventEntity>, replace: Boolean) {
        adapter.hideFooter()
        requireBinding().normalState.refresher.isRefreshing = false
        if (replace) {
            adapter.replaceData(roster)
        } else {
            adapter.appendData(roster)
        }
    }

    /**
     * The mode changes only for a user with the clips feature. The toggle is persisted, logged,
     * applied to the decorations and pushed to the adapter. The menu item is refreshed in every
     * case, so it stays hidden or keeps its title when nothing changed.
     */
    private fun toggleCardViewMode() {
        userSession.userOrNull?.takeIf { it.isEventClipsFeatureAvailable }?.also {
            cardViewMode = !cardViewMode
            userDataCache.setEventsInCardViewMode(cardViewMode)
            updateEventsModeStyle()
            requireBinding().normalState.applyItemDecoration()
            adapter.isInCardViewMode = cardViewMode
        }
        updateClipsMenuItem(requireToolbarHost().toolbar.menu)
    }

    /**
     * Counts at most two kinds of applied filter: a non-empty event type set, and either date
     * bound. Example: types [motion] with a start date give 2; only an end date gives 1; none
     * hides the badge.
     */
    private fun updateFilterBadge() {
        filterBadge?.apply {
            val filterState = viewModel.currentFilter()
            val appliedFilters = mutableListOf<Boolean>()
            filterState.eventTypes?.takeIf { it.isNotEmpty() }?.also {
                appliedFilters.add(true)
            }
            if (filterState.startDate != null || filterState.endDate != null) {
                appliedFilters.add(true)
            }
            number = appliedFilters.size
            isVisible = appliedFilters.isNotEmpty()
        }
    }

    /**
     * Each branch removes the other mode's decoration before adding its own, so toggling back and
     * forth does not leave both attached. Padding and background follow the same mode.
     */
    private fun EventsListBinding.applyItemDecoration() {
        if (cardViewMode) {
            val padding = resources.getDimensionPixelSize(R.dimen.events_card_list_padding_horizontal)
            val vertical = resources.getDimensionPixelSize(R.dimen.events_card_list_padding_vertical)
            eventsList.setPaddingRelative(padding, vertical, padding, vertical)
            eventsList.removeItemDecoration(listModeDecoration)
            eventsList.addItemDecoration(cardModeDecoration)
            root.setBackgroundColor(MaterialColors.getColor(root, R.attr.eventsCardListBackground))
        } else {
            val padding = resources.getDimensionPixelSize(R.dimen.events_list_padding_horizontal)
            val vertical = resources.getDimensionPixelSize(R.dimen.events_list_padding_vertical)
            eventsList.setPaddingRelative(padding, vertical, padding, vertical)
            eventsList.removeItemDecoration(cardModeDecoration)
            eventsList.addItemDecoration(listModeDecoration)
            root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The item is visible only for a user with the clips feature, and its title names the mode the
     * tap switches to: the list title in card mode, the card title in list mode.
     */
    private fun updateClipsMenuItem(menu: Menu) {
        menu.findItem(R.id.action_toggle_view_mode).run {
            isVisible = userSession.userOrNull?.isEventClipsFeatureAvailable == true
            setTitle(if (cardViewMode) R.string.events_list_mode_action_list else R.string.events_list_mode_action_card)
        }
    }

    /**
     * A positive count sets the plural text and extends the button; zero only shrinks it, leaving
     * the old text in place.
     */
    private fun updateNewEventsButton(count: Int) {
        val button = requireBinding().normalState.newEventsButton
        if (count > 0) {
            button.text = button.resources.getQuantityString(R.plurals.new_events_count, count, count)
            button.extend()
        } else {
            button.shrink()
        }
    }

    /**
     * Flipper children map as loading 0, general error 1, filtered empty 2, initial empty 3, and
     * anything else 4, the list itself. So PageError and LoadingCompleted keep the list showing
     * while their extra handling runs below. The badge is refreshed on every state.
     */
    private fun updateScreenState(state: EventsFilterViewModel.ViewState) {
        requireBinding().contentFlipper.displayedChild = when (state) {
            EventsFilterViewModel.ViewState.Loading -> 0
            EventsFilterViewModel.ViewState.Empty.EmptyFiltered -> 2
            EventsFilterViewModel.ViewState.Empty.EmptyInitial -> 3
            EventsFilterViewModel.ViewState.Error.GeneralError -> 1
            else -> 4
        }
        updateFilterBadge()
        (state as? EventsFilterViewModel.ViewState.Error.PageError)?.also(::handleStatusEffect)
        (state as? EventsFilterViewModel.ViewState.LoadingCompleted)?.also {
            applyRoster(it.data, it.replace)
        }
    }

    /**
     * A parent fragment that is a ToolbarHost takes precedence over the activity. If neither is
     * one, attaching throws IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarHost = when {
            parentFragment is ToolbarHost -> parentFragment as ToolbarHost
            activity is ToolbarHost -> activity as ToolbarHost
            else -> {
                error("Fragment $this should be attached to a ToolbarHost.")
            }
        }
    }

    /**
     * Returns true only for the two items this fragment owns, so other items reach other
     * providers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_toggle_view_mode -> {
                toggleCardViewMode()
                true
            }

            R.id.action_filter -> {
                showFilterDialog()
                true
            }

            else -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ListStateBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root
    }

    /**
     * Drops the binding so views are not held after the view is destroyed; callers must not use
     * requireBinding after this.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        toolbarHost = null
    }

    /**
     * The provider is added or removed only when the fragment is added and the visibility actually
     * changes. Added providers are tied to the view lifecycle at CREATED, so they are removed
     * again when that lifecycle falls below CREATED.
     */
    @SuppressLint("RestrictedApi")
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (isAdded && menuVisible != isMenuVisible) {
            if (menuVisible) {
                requireToolbarHost().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.CREATED)
            } else {
                requireToolbarHost().removeMenuProvider(this)
            }
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Scrolls to the top and releases the played item only when the list is showing, that is after
     * a completed load or a page error; loading, empty and general error states ignore the
     * trigger.
     */
    override fun onTrigger() {
        when (viewModel.stateFlow.value) {
            is EventsFilterViewModel.ViewState.LoadingCompleted,
            is EventsFilterViewModel.ViewState.Error.PageError,
            -> clearEventsList()

            else -> Unit
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The mode must be known before setupEventList builds the adapter and picks the
        // decoration.
        loadCardViewMode()
        updateEventsModeStyle()
        if (isMenuVisible) {
            requireToolbarHost().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.CREATED)
        }
        with(requireBinding()) {
            errorState.image.setOnClickListener {
                onEmptyActionClicked()
            }
            emptyState.apply {
                image.setImageResource(R.drawable.ic_events_empty)
                title.setText(R.string.events_list_empty_title)
                description.setText(R.string.events_list_empty_description)
            }
            noFilterResultState.apply {
                image.setImageResource(R.drawable.ic_events_empty)
                title.setText(R.string.events_list_no_events_with_applied_filters_title)
                description.setText(R.string.events_list_no_events_with_applied_filters_description)
                button.apply {
                    isVisible = true
                    setText(R.string.events_list_no_events_with_applied_filters_clear_filter_label)
                    setOnClickListener {
                        onFilterClicked()
                    }
                }
            }
            setupEventList()
            normalState.scrollToTopButton.setOnClickListener {
                onScrollToTopClicked()
            }
            normalState.newEventsButton.setOnClickListener {
                onRefreshClicked()
            }
            // flowWithLifecycle collects only while the view is at least STARTED, so states that
            // arrive in the background are applied when the view returns.
            viewModel.stateFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach { updateScreenState(it) }
                .launchIn(viewLifecycleOwner.lifecycleScope)
            viewModel.updatedEventsFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach {
                    adapter.updateEvents(it)
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
            // The new-events count is forced to 0 while refreshing or while the pull indicator is
            // dragged. Example: a count of 3 with an offset of 12f gives 0, and with an offset of
            // 0f and no refresh it gives 3.
            combine(
                viewModel.totalCount,
                normalState.refresher.indicatorOffsetChanges(),
            ) { count, offset ->
                if (normalState.refresher.isRefreshing || offset > 0f) 0 else count
            }
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach {
                    updateNewEventsButton(it)
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)

            // Refreshes the shown date texts once a second while resumed. repeatOnLifecycle
            // cancels the endless loop below RESUMED and restarts it on resume.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    while (true) {
                        adapter.updateDateTimes()
                        delay(1.0.seconds)
                    }
                }
            }
        }
    }

    /**
     * The badge is attached to the filter action on the host's toolbar and stored before
     * updateFilterBadge runs, so the first count is shown at once.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.events_menu, menu)
        updateClipsMenuItem(menu)
        val badge = BadgeDrawable.create(requireToolbarHost().toolbar.context)
        BadgeUtils.attachBadgeDrawable(badge, requireToolbarHost().toolbar, R.id.action_filter)
        filterBadge = badge
        updateFilterBadge()
    }

    /**
     * Waits for the server list in the view lifecycle scope, so the job is cancelled with the
     * view. A NetworkError switches the screen to the general error child and skips onSuccess.
     * Other exceptions are not caught here.
     */
    private fun updateRoster(onSuccess: Runnable? = null): Job = viewLifecycleOwner.lifecycleScope.launch {
        try {
            camerasRepository.awaitServers()
        } catch (e: NetworkError) {
            updateScreenState(EventsFilterViewModel.ViewState.Error.GeneralError)
            return@launch
        }
        onSuccess?.run()
    }

    /**
     * Throws IllegalStateException when called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): ListStateBinding = checkNotNull(binding)

    private fun hasSelectedCamera(): Boolean {
        return serverIdArg != null && cameraIdArg != null
    }

    /**
     * Asks the view model for newer events; the result comes back through stateFlow as
     * LoadingCompleted or FetchNewError.
     */
    private fun refreshEvents() {
        viewModel.fetchNewEvents()
    }

    /**
     * Keeps the scroll-to-top button above a snackbar while it is shown.
     */
    private inner class ScrollToTopButtonSnackbarCallback : Snackbar.Callback() {
        /**
         * Captured once, when the callback is built in setupEventList. Layout params that are not
         * margin params count as 0.
         */
        private val initialBottomMargin: Int =
            (requireBinding().normalState.scrollToTopButton.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.bottomMargin ?: 0

        override fun onDismissed(snackbar: Snackbar, event: Int) {
            // Snackbar callbacks can arrive after the view is gone, when requireBinding would
            // throw, so they return early.
            if (this@EventsCommonFragment.view == null) return
            requireBinding().normalState.scrollToTopButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = initialBottomMargin
            }
        }

        /**
         * Example: a base margin of 16, a snackbar height of 48 and a snackbar bottom margin of 8
         * lift the button to 72.
         */
        override fun onShown(snackbar: Snackbar) {
            if (this@EventsCommonFragment.view == null) return
            requireBinding().normalState.scrollToTopButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = initialBottomMargin + snackbar.view.height +
                    ((snackbar.view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            }
        }
    }

    companion object {

        /**
         * The camera id is always put into the arguments, but a null serverId leaves
         * hasSelectedCamera false, so the screen shows all cameras.
         */
        fun newInstance(serverId: String?, cameraId: Int): EventsCommonFragment {
            return EventsCommonFragment().apply {
                arguments = bundleOf(
                    "sid" to serverId,
                    "cid" to cameraId,
                )
            }
        }

        /**
         * Without arguments both ids are null and the multiple-camera configuration is used.
         */
        fun newInstance(): EventsCommonFragment {
            return EventsCommonFragment()
        }
    }
}
