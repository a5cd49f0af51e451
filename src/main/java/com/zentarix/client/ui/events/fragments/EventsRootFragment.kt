/*
 * Shows the events screen: a swipeable set of tabs, a toolbar that also carries the tabs' menus,
 * and a banner shown while alerts are turned off. EventsRootViewModel emits the available tabs and
 * the selected tab, which update the adapter, the tab strip and the pager; swiping to a page
 * reports that tab back through selectTab. Notification state switches between a toolbar menu item
 * and the banner, and both open an AlertMuteController popup that replaces any earlier one. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.zentarix.client.ui.events.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zentarix.client.BoolIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.AlertMuteController
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.sdk.network.data.v5.user.NotificationState
import app.api.NotificationStateSource
import app.api.UserRepository
import app.events.EventTabType
import app.events.EventTabsAdapter
import app.events.EventsRootViewModel
import app.navigation.Callback
import app.notifications.getNotificationText
import app.ui.binding.EventsTabsBinding
import app.ext2.applyDragCallback
import org.koin.android.ext.android.get
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EventsRootFragment : Fragment(), ToolbarHost, Callback {

    /**
     * Resolved from Koin on first use, not at construction, so the getters below touch the
     * container only when a popup or the notification flow needs it.
     */
    private val userRepositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<UserRepository>() }
    private val notificationLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<NotificationStateSource>() }
    /**
     * The owner is the fragment itself, so the view model lives in this fragment's store and
     * survives view recreation but not the fragment.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE) { this }
    private val eventsViewModel by createViewModelLazy(
        EventsRootViewModel::class,
        storeProducer = { ownerLazy.value.viewModelStore },
        factoryProducer = {
            (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        },
        extrasProducer = {
            (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
    )

    /**
     * Remembers the last popup so that opening a new one can dismiss the old one first.
     */
    private var currentPopup: AlertMuteController? = null
    /**
     * Kept as one instance so the exact listener added in onViewCreated can be removed in
     * onDestroyView.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener(::applyAppBarInset)
    private var _binding: EventsTabsBinding? = null

    private val notificationRepository: NotificationStateSource
        get() = notificationLazy.value

    private val userRepository: UserRepository
        get() = userRepositoryLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = EventsTabsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed before the binding is cleared, because applyAppBarInset reads binding and would
        // throw once _binding is null.
        binding.appBar.removeOnOffsetChangedListener(offsetListener)
        _binding = null
    }

    override val toolbar: Toolbar
        get() = binding.toolbar

    // Menu providers of the tabs go to this screen's own toolbar.
    override fun addMenuProvider(provider: MenuProvider) = toolbar.addMenuProvider(provider)
    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner) = toolbar.addMenuProvider(provider, owner)
    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner, state: Lifecycle.State) =
        toolbar.addMenuProvider(provider, owner, state)
    override fun removeMenuProvider(provider: MenuProvider) = toolbar.removeMenuProvider(provider)
    override fun invalidateMenu() = toolbar.invalidateMenu()

    /**
     * Forwards the trigger only to the fragment on the current page, and only if it implements
     * Callback; otherwise nothing happens.
     */
    override fun onTrigger() {
        val callback = tabsAdapter.getFragment(binding.eventsPager.currentItem) as? Callback
        callback?.onTrigger()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
        setupToolbar()

        binding.appBar.addOnOffsetChangedListener(offsetListener)
        binding.appBar.applyDragCallback(true)

        val eventTabs = EventTabsAdapter(this@EventsRootFragment)
        binding.eventsPager.adapter = eventTabs
        // Each tab's title comes from the adapter's tab type at that position, so titles follow
        // setAvailableTabs.
        TabLayoutMediator(binding.eventTabs, binding.eventsPager) { tab: TabLayout.Tab, pos: Int ->
            tab.bindTitle(eventTabs, pos)
        }.attach()
        // User swipes and tab taps flow back to the view model, which then re-emits tabsState.
        binding.eventsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                eventsViewModel.selectTab(eventTabs.getTab(position))
            }
        })

        binding.dndBanner.button.setOnClickListener { onRetryClick(it) }
        eventsViewModel.tabsState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { (tabs, tab) ->
                eventTabs.setAvailableTabs(tabs)
                // With one tab or none, the tab strip is hidden.
                binding.eventTabs.isVisible = tabs.size > 1
                // Smooth scrolling is used only after the pager is laid out, so the first emission
                // jumps straight to the page.
                binding.eventsPager.setCurrentItem(
                    tabs.indexOf(tab),
                    binding.eventsPager.isLaidOut,
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // TurnedOn shows the menu item and hides the banner, TurnedOff does the reverse and fills
        // in the message, and any other state hides both.
        notificationRepository.notificationState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { state ->
                binding.toolbar.menu.findItem(ViewIds2.setAlertsNeedEnableMenuItem)
                    .isVisible = state is NotificationState.TurnedOn
                binding.dndBanner.root.isVisible = state is NotificationState.TurnedOff
                if (state is NotificationState.TurnedOff) binding.dndBanner.message.text =
                    state.getNotificationText(requireContext())
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // Keeps the pager's content clear of the bottom edge while the app bar is only partly collapsed.
    private fun applyAppBarInset(appBar: AppBarLayout, verticalOffset: Int) {
        // Expanded bar with totalScrollRange 200 and offset 0 gives padding 200, half collapsed at
        // offset -100 gives 100, fully collapsed at offset -200 gives 0.
        binding.eventsPager.updatePadding(bottom = appBar.totalScrollRange + verticalOffset)
    }

    private fun TabLayout.Tab.bindTitle(eventTabs: EventTabsAdapter, position: Int) {
        // The when is exhaustive over EventTabType, so a new tab type must get a title here before
        // this compiles.
        text = when (eventTabs.getTab(position)) {
            EventTabType.COMMON -> getString(ResourceIds.eventsTitle)
            EventTabType.FACES -> getString(ResourceIds.facesWhiteListTitle)
        }
    }

    /**
     * The cast holds only after onViewCreated has set the adapter; before that, or after the view
     * is destroyed, this throws.
     */
    private val tabsAdapter: EventTabsAdapter
        get() = binding.eventsPager.adapter as EventTabsAdapter

    private fun setupToolbar() = toolbar.run {
        inflateMenu(BoolIds.eventsMenuRes)
        setOnMenuItemClickListener(::onToolbarMenuItemClick)
    }

    /**
     * Returning true marks the click as handled; any other item returns false so other menu
     * providers can handle it.
     */
    private fun onToolbarMenuItemClick(item: MenuItem) = when (item.itemId) {
        ViewIds2.setAlertsNeedEnableMenuItem -> {
            showEventsPopup(true)
            true
        }

        else -> false
    }

    private fun onRetryClick(v: View?) {
        showEventsPopup(false)
    }

    /**
     * The toolbar item passes true for showVideo and the banner button passes false; any open
     * popup is dismissed before the new one is shown.
     */
    private fun showEventsPopup(showVideo: Boolean) {
        currentPopup?.dismissDialogs()
        currentPopup = AlertMuteController.createAndShow(
            showVideo,
            requireContext(),
            userRepository,
        )
    }

    /**
     * Throws outside the view lifecycle, so it must not be used from callbacks that can outlive
     * the view.
     */
    private val binding: EventsTabsBinding
        get() = _binding!!

    companion object
}
