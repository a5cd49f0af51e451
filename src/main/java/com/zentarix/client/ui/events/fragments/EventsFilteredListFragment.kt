/*
 * Shows a paged list of events matching the EventsFilter passed in the arguments under FILTER_KEY.
 * A fragment-scoped EventsFilteredListViewModel built from that filter loads pages, and its
 * progress, events and page LiveData feed the EventsAdapter and updateViews. updateViews decides
 * which panels and list footer to show, and whether a new page replaces or extends the list. Loads
 * start on resume, pull-to-refresh, scrolling near the end, the retry button and the adapter's own
 * retry callback.
 */
package com.zentarix.client.ui.events.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getoco.cloudclient.R
import app.analytics.AnalyticsTracker
import app.events.MultipleCamerasConfiguration
import app.ext2.applyRefreshColors
import app.preview.EventPreviewParams
import com.zentarix.client.data.utils.EventsLoadingHelper
import com.zentarix.client.databinding.EventsFilteredListBinding
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.ui.events.EventsAdapter
import com.zentarix.client.ui.events.EventsFilteredListViewModel
import com.zentarix.client.ui.events.EventsFilteredListViewModelFactory
import com.zentarix.client.ui.events.EventsPage
import com.zentarix.client.ui.events.LayoutCompleteAwareLinearLayoutManager
import com.zentarix.client.ui.BaseClipController
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.sdk.network.data.v5.EventsFilter
import org.koin.android.ext.android.get

class EventsFilteredListFragment : Fragment() {

    /**
     * Resets views so that they reflect actual values in view models
     */
    private fun updateViews() {
        // Assumes the progress LiveData already holds a value; a null here throws.
        val isInProgress = viewModel.eventsLiveData.isInProgress.value!!

        val hasError = EventsLoadingHelper.hasError(viewModel.eventsLiveData)

        val page: EventsPage? = viewModel.eventsLiveData.page.value

        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val recyclerView: RecyclerView = binding.recycler
        val itemCount: Int = recyclerView.adapter!!.itemCount

        // The full-screen loading panel appears only while nothing is listed yet; once rows exist,
        // progress moves to the adapter footer below.
        binding.loadingPanel.setVisible(
            isInProgress && itemCount == 0
        )
        if (itemCount > 0) {
            (binding.recycler.adapter as EventsAdapter).apply {
                // The order sets priority: a load in progress hides an earlier error, so the
                // footer shows progress even when both are true.
                when {
                    isInProgress -> showProgress()
                    hasError -> showError()
                    else -> hideFooter()
                }
            }
        }
        // The refresh spinner stops whenever loading ends, whether the load succeeded or failed.
        if (!isInProgress) {
            binding.swipeToRefresh.isRefreshing = false
        }

        // Example: idle, zero rows and a null page shows the not-found panel, as does an error or
        // an empty roster with zero rows.
        binding.notFoundPanel.setVisible(
            !isInProgress && itemCount == 0 && (hasError || page?.roster?.isNullOrEmpty() ?: true)
        )

        // The identity check stops a page from being applied twice when updateViews reruns, for
        // example on a progress change, with the same page object.
        page?.takeIf { it !== appliedPage }?.also { updatedPage ->
            appliedPage = updatedPage
            (binding.recycler.adapter as EventsAdapter).also { adapter ->
                when (updatedPage.loadType) {
                    // A first load replaces the list, while next and reload-last pages are
                    // appended; other load types leave the adapter unchanged.
                    EventsFilteredListViewModel.LoadType.LOAD_FIRST -> {
                        adapter.replaceData(ObjectsRoster(updatedPage.roster))
                    }

                    EventsFilteredListViewModel.LoadType.LOAD_NEXT,
                    EventsFilteredListViewModel.LoadType.RELOAD_LAST -> {
                        adapter.appendData(ObjectsRoster(updatedPage.roster))
                    }

                    else -> {
                        // no action
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // An already loaded empty page is not reloaded
        if (viewModel.eventsLiveData.page.value?.roster?.isEmpty() != true
            && !EventsLoadingHelper.hasError(viewModel.eventsLiveData)
        ) {
            // Loading is also skipped after an error, which leaves recovery to the retry button.
            viewModel.loadPage(EventsFilteredListViewModel.LoadType.LOAD_FIRST)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This changes the activity's window, so the colour stays after this fragment leaves.
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.primaryDark)

        // The arguments must hold an EventsFilter under FILTER_KEY, or this cast throws.
        val filter: EventsFilter = requireArguments().getSerializable(FILTER_KEY) as EventsFilter
        get<AnalyticsTracker>().trackEvent("starting with filter $filter")

        setupViewModel(filter)

        binding.toolbar.setNavigationOnClickListener {
            // The navigation icon closes the whole activity, while the search item only pops back
            // one destination.
            requireActivity().finish()
        }

        binding.toolbar.menu.findItem(R.id.search).setOnMenuItemClickListener {
            findNavController().navigateUp()
        }
        binding.toolbar.title = getString(R.string.events_filtered_results)
        binding.swipeToRefresh.applyRefreshColors()

        // The hosting activity must implement BaseClipController, or this cast throws.
        val clipController: BaseClipController = requireActivity() as BaseClipController

        val adapter = EventsAdapter(
            binding.recycler,
            clipController,
            clipController::onCameraEvent,
            { viewModel.loadPage(EventsFilteredListViewModel.LoadType.RELOAD_LAST) },
            MultipleCamerasConfiguration(false),
            EventPreviewParams.resolveDefault(requireContext()),
            null,
            {},
            false
        )
        binding.recycler.itemAnimator = null
        binding.recycler.adapter = adapter

        // The callback reports the visible range after layout completes, so the adapter learns the
        // first range before any scroll.
        val layoutManager = LayoutCompleteAwareLinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        ) { startVisiblePosition, endVisiblePosition ->
            adapter.onVisibleRangeChanged(startVisiblePosition, endVisiblePosition)
        }
        binding.recycler.layoutManager = layoutManager

        binding.recycler.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                private var lastLoadedPosition = -1

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val startVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
                    val endVisiblePosition: Int = layoutManager.findLastVisibleItemPosition()

                    // With 50 items, reaching end position 45 requests the next page. Remembering
                    // the last position stops repeat requests from the same end position, but each
                    // new position in the last five rows, such as 46 after 45, requests again.
                    if (endVisiblePosition >= adapter.itemCount - 5
                        && lastLoadedPosition != endVisiblePosition
                    ) {
                        viewModel.loadPage(EventsFilteredListViewModel.LoadType.LOAD_NEXT)
                        lastLoadedPosition = endVisiblePosition
                    }

                    adapter.onVisibleRangeChanged(startVisiblePosition, endVisiblePosition)
                }
            }
        )

        // With an error, the last page is reloaded; otherwise the button belongs to the
        // empty-result panel and goes back.
        binding.retryButton.setOnClickListener {
            if (EventsLoadingHelper.hasError(viewModel.eventsLiveData)) {
                viewModel.loadPage(EventsFilteredListViewModel.LoadType.RELOAD_LAST)
            } else {
                findNavController().navigateUp()
            }
        }

        // Refresh loads the first page, which replaces the list through the LOAD_FIRST case in
        // updateViews.
        binding.swipeToRefresh.setOnRefreshListener {
            viewModel.loadPage(EventsFilteredListViewModel.LoadType.LOAD_FIRST)
        }

    }

    private fun setupViewModel(filter: EventsFilter) {
        // The provider returns an existing view model for this fragment if there is one, so the
        // factory's filter applies only when the view model is first created.
        viewModel = ViewModelProvider(this, EventsFilteredListViewModelFactory(filter))
            .get(EventsFilteredListViewModel::class.java)

        // Observe changes in progress status
        viewModel.eventsLiveData.isInProgress.observe(viewLifecycleOwner) { isInProgress ->
            if (isInProgress != null) updateViews()
        }

        // Push new events to adapter
        viewModel.events.observe(viewLifecycleOwner) { events ->
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            val recyclerView: RecyclerView = binding.recycler
            (recyclerView.adapter as EventsAdapter).updateEvents(events)
        }

        // Observe changes in page
        viewModel.eventsLiveData.page.observe(viewLifecycleOwner) {
            // Observers start delivering only once the view lifecycle is started, which is after
            // onViewCreated has attached the adapter that updateViews requires.
            updateViews()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return EventsFilteredListBinding.inflate(inflater, container, false)
            .also { _binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The recreated view gets a new empty adapter, so clearing this lets the current page be
        // applied to it again.
        appliedPage = null
    }

    private var _binding: EventsFilteredListBinding? = null

    // Page last pushed to the adapter, so the same page is not applied twice.
    private var appliedPage: EventsPage? = null

    /**
     * This is valid only between onCreateView and onDestroyView; outside that window it throws.
     */
    private val binding: EventsFilteredListBinding
        get() = _binding!!

    /**
     * Assigned in setupViewModel from onViewCreated, which runs before onResume reads it.
     */
    private lateinit var viewModel: EventsFilteredListViewModel

    companion object {
        const val FILTER_KEY = "event_filter_key"
    }
}
