/*
 * Shows face-recognition events in a view that flips between loading, empty and list layouts,
 * driven by the state flow of NotificationsViewModel. New rows inserted at the top either scroll
 * into view or extend a new-events button, and scrolling toggles a scroll-to-top button. While the
 * fragment is resumed it calls suppressNotifications on the events tracker, calling
 * resumeNotifications on pause, and it refreshes the adapter's timestamps every second. Tapping an
 * event opens a detail dialog, and external triggers scroll back to the newest entry.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.R
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import app.ui.binding.StateFlipperBinding
import app.ext2.resetScroll
import app.ui.notifications.NotificationsViewModel
import com.zentarix.client.ui.facerecognition.FaceEventsAdapter
import jalnotro.JalnoTroHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.api.LoginDataRepository
import app.navigation.Callback
import org.koin.android.ext.android.inject

class FaceEventsListFragment :
    Fragment(),
    Callback,
    FaceEventsAdapter.OnEventClickListener {

    private val eventsTracker: JalnoTroHandler by inject()
    private val sessionRepository: LoginDataRepository by inject()

    private var binding: StateFlipperBinding? = null
    /**
     * Throws if called before onCreateView or after onDestroyView, so view work must stay between
     * those two callbacks.
     */
    private fun getBinding() = binding!!

    private val viewModel: NotificationsViewModel by viewModels()

    /**
     * The adapter lives as long as the fragment, not the view, so anything registered on it per
     * view must be removed in onDestroyView.
     */
    private val adapter = FaceEventsAdapter(this)

    /**
     * Kept so onDestroyView can unregister it; otherwise each recreated view would add another
     * observer that still holds the old views.
     */
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StateFlipperBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
        binding = null
    }

    override fun onPause() {
        super.onPause()
        eventsTracker.resumeNotifications()
    }

    override fun onResume() {
        super.onResume()
        eventsTracker.suppressNotifications()
    }

    /**
     * Scrolling only happens in the Loaded state, because in Loading or Empty the list is not the
     * displayed child.
     */
    override fun onTrigger() {
        val currentState = viewModel.getState().value
        if (currentState is NotificationsViewModel.NotificationsState.Loaded) {
            scrollListToTop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBinding().emptyState.apply {
            image.setImageResource(R.drawable.face_events_empty)
            title.setText(R.string.face_events_empty_title)
            // Login status is read once, when the view is created, so the description does not
            // change if login happens while this view exists.
            val isLoggedIn = sessionRepository.afterLoginDataLiveData.liveData.value != null
            description.setText(
                if (isLoggedIn) {
                    R.string.face_events_empty_description_logged_in
                } else {
                    R.string.face_events_empty_description
                }
            )
        }

        getBinding().normalState.apply {
            val layoutManager = facesList.layoutManager as LinearLayoutManager

            adapter.registerAdapterDataObserver(
                object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        // Only insertions at the top, where new events arrive, are handled; an
                        // insert at position 5 is ignored.
                        if (positionStart != 0) return

                        // If the user is already viewing the top row, scrolling to 0 shows the new
                        // rows; otherwise the button is extended to signal unseen entries without
                        // moving the user's place.
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            facesList.scrollToPosition(0)
                        } else {
                            newEventsButton.extend()
                        }
                    }
                }.also { dataObserver = it }
            )

            facesList.adapter = adapter
            facesList.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Uses the completely visible position, so the button stays shown until
                        // the first row is fully on screen.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            scrollToTopButton.hide()
                        } else {
                            scrollToTopButton.show()
                        }

                        // Reaching the top, even partly, means the new entries have been seen, so
                        // the extended button collapses.
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            newEventsButton.shrink()
                        }
                    }
                }
            )

            scrollToTopButton.setOnClickListener { scrollListToTop() }
            newEventsButton.setOnClickListener { scrollListToTop() }
        }

        // Collection pauses when the view lifecycle drops below STARTED and resumes afterwards,
        // and the latest state is applied again on resume.
        viewModel.getState()
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Refresh the list items once a second while the view is resumed
        viewLifecycleOwner.lifecycleScope.launch {
            // Leaving RESUMED cancels this block at delay, which is what ends the endless loop; it
            // restarts on the next resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    adapter.refreshTimestamps()
                    delay(1000)
                }
            }
        }
    }

    /**
     * A new intent for the faces screen (a face notification tapped) brings the list back to its
     * newest entry.
     */
    fun handleIntent(intent: Intent?) {
        onTrigger()
    }

    override fun onEventClick(jalnoTro: JalnoTro) {
        // Blocks a second dialog when an event is tapped again while one is already showing.
        if (childFragmentManager.findFragmentByTag("tag_faces_detail_fragment") != null) return
        FaceEventDetailsFragment.newInstance(jalnoTro).show(childFragmentManager, "tag_faces_detail_fragment")
    }

    private fun updateScreenState(state: NotificationsViewModel.NotificationsState) {
        // These indices must match the order of the flipper's children: loading, empty, then the
        // list.
        getBinding().contentFlipper.displayedChild = when (state) {
            NotificationsViewModel.NotificationsState.Loading -> 0
            NotificationsViewModel.NotificationsState.Empty -> 1
            is NotificationsViewModel.NotificationsState.Loaded -> 2
        }
        if (state is NotificationsViewModel.NotificationsState.Loaded) {
            // Only Loaded carries data; on Empty the adapter keeps its previous list, which is
            // hidden.
            adapter.submitList(state.data)
        }
    }

    private fun scrollListToTop() {
        with(getBinding().normalState) {
            facesList.resetScroll()
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to be recreated.
         */
        fun newInstance(): FaceEventsListFragment {
            return FaceEventsListFragment()
        }
    }
}
