/*
 * Shows a paged list of records held by an activity-scoped view model, with a view flipper that
 * switches between loading, error, empty and list states. Three LiveData of the records (value,
 * error, progress) each call updateUi, which rebuilds the whole screen from their current values.
 * A ConcatAdapter puts a footer after the records for next-page progress and errors.
 * ScrollListener turns scrolling near the end into debounced next-page requests and reports the
 * visible range when scrolling stops. The binding and both adapters exist only between
 * onCreateView and onDestroyView, and setupUi must run before observeViewModel.
 */
package com.zentarix.client.ui.galletec

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.SpacingItemDecoration
import galletec.GalleTecAdapter
import galletec.GalleTecListViewModel
import app.ext2.applyRefreshColors
import app.ext2.rethrowIfCancelled
import logging.Logger
import app.ui.binding.ContentScreenBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.FooterAdapter
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.setMessageRes
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class GalleTecListFragment : Fragment() {

    /**
     * Throws if read before onCreateView or after onDestroyView, because the binding is null then.
     */
    private val requireBinding get() = this.binding!!

    private val requireRecordsAdapter: GalleTecAdapter
        get() = recordsAdapter ?: error("GalleTecAdapter is not initialized")

    private val requireBottomProgressAdapter: FooterAdapter
        get() = bottomProgressAdapter ?: error("BottomProgressAdapter is not initialized")


    /**
     * Scoped to the activity, so the view model and its loaded pages outlive this fragment's view
     * and can be shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<GalleTecListViewModel>()

    private val logger by inject<Logger>()

    private var recordsAdapter: GalleTecAdapter? = null

    private var bottomProgressAdapter: FooterAdapter? = null

    private var binding: ContentScreenBinding? = null

    /**
     * Reads all three values again instead of the one the observer delivered, so each call sees
     * one consistent snapshot whichever LiveData changed.
     */
    private fun updateUi() {
        val records = viewModel.records.value.value
        val error = viewModel.records.error.value
        val inProgress = viewModel.records.progress.value

        val hasRecords = records?.isNotEmpty() == true

        // Records take priority: with records present and an error pending, the list child stays
        // shown and the footer shows the error instead. The indices must match the order of the
        // flipper's children.
        requireBinding.contentFlipper.displayedChild = when {
            hasRecords -> 3
            inProgress == true -> 0
            error != null -> 1
            else -> 2
        }

        // Read before submitList, because submitting replaces the adapter's current list.
        val wasEmpty = requireRecordsAdapter.currentList.isEmpty()
        requireRecordsAdapter.submitList(records)

        if (wasEmpty && hasRecords) {
            // Report the visible range once the first page has been laid out
            with(requireBinding.normalState.recordsList) {
                // The first load produces no scroll event, so the idle report in ScrollListener
                // never runs; this one-shot listener reports the first visible range instead, and
                // removes itself so later layouts don't report again.
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        val layoutManager = requireBinding.normalState.recordsList.layoutManager as LinearLayoutManager
                        viewModel.onScrollSettled(
                            layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()
                        )
                    }
                })
            }
        }

        when {
            // The footer only applies when records exist; with no records the flipper's
            // full-screen states show progress and errors.
            hasRecords && inProgress == true -> {
                requireBottomProgressAdapter.showProgress()
            }

            hasRecords && error != null -> {
                requireBottomProgressAdapter.showError()
            }

            else -> {
                requireBottomProgressAdapter.hideFooter()
            }
        }

        // A size of -1 in the log means the records value was null.
        logger.log(
            """
            updateUi, currentListItems size = ${records?.size ?: -1} inProgress = $inProgress
            error = $error
        """.trimIndent()
        )
    }

    private fun observeViewModel() {
        viewModel.records.value.observe(viewLifecycleOwner) { updateUi() }
        viewModel.records.error.observe(viewLifecycleOwner) { updateUi() }
        viewModel.records.progress.observe(viewLifecycleOwner) {
            updateUi()
        }
        // A count of 3 selects the plural form for 3 and also fills the 3 into the text.
        viewModel.freshCount.observe(viewLifecycleOwner) { count ->
            if (count > 0) {
                requireBinding.normalState.newRecordsButton.text =
                    resources.getQuantityString(R.plurals.exported_archive_fresh_records, count, count)
                requireBinding.normalState.newRecordsButton.show()
            } else {
                requireBinding.normalState.newRecordsButton.hide()
            }
        }
        // A null value is skipped, and the refresher is only touched when its state differs; post
        // puts the change on the view's message queue instead of applying it inside the observer.
        viewModel.exportInProgress.progress.observe(viewLifecycleOwner) { refreshing ->
            if (refreshing == null) return@observe
            val swipeRefresh = requireBinding.normalState.refresher
            if (refreshing != swipeRefresh.isRefreshing) {
                swipeRefresh.post { swipeRefresh.isRefreshing = refreshing }
            }
        }
    }

    /**
     * Creates the adapters that the require getters return, so it must run after the binding is
     * inflated and before any updateUi call.
     */
    fun setupUi() {
        requireBinding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val list = requireBinding.normalState.recordsList
        // The three callbacks handle removal, download and share; if shareRecord returns false, a
        // plain failure dialog is shown.
        recordsAdapter = GalleTecAdapter(::requestItemRemovalWithUi, ::requestStorageAndDownload, { id ->
            val activity = requireActivity()
            if (!viewModel.shareRecord(activity, id)) {
                MaterialAlertDialogBuilder(requireContext()).apply {
                    setMessage(R.string.exported_archive_action_failed)
                    setPositiveButton(android.R.string.ok, null)
                }.show()
            }
        })
        // The footer's retry action loads the next page.
        bottomProgressAdapter = FooterAdapter(getString(R.string.exported_archive_records_did_not_load), viewModel::requestNextRecordsPage)
        list.adapter = ConcatAdapter(requireRecordsAdapter, requireBottomProgressAdapter)
        // The listener starts its collector on the view lifecycle scope, so the collector stops
        // when the view is destroyed.
        list.addOnScrollListener(ScrollListener(this, list))

        val spacing = list.resources.getDimensionPixelSize(R.dimen.exported_archive_list_spacing)
        list.addItemDecoration(SpacingItemDecoration(verticalSpacing = spacing))

        val swipeRefresh = requireBinding.normalState.refresher
        swipeRefresh.applyRefreshColors()
        // Pull-to-refresh and the new-records button both call onMoreRecordsRequested.
        swipeRefresh.setOnRefreshListener(viewModel::onMoreRecordsRequested)

        requireBinding.errorState.retryButton.setOnClickListener { viewModel.requestNextRecordsPage() }

        requireBinding.emptyState.image.setImageResource(R.drawable.exported_archive_empty)
        requireBinding.emptyState.title.setText(R.string.exported_archive_empty_title)
        requireBinding.emptyState.description.setText(R.string.exported_archive_empty_message)

        requireBinding.normalState.newRecordsButton.setOnClickListener { viewModel.onMoreRecordsRequested() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContentScreenBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    /**
     * Clearing these drops view references while the fragment itself lives on; any later use of
     * the require getters throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        bottomProgressAdapter = null
        recordsAdapter = null
        binding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())

        setupUi()
        observeViewModel()
    }

    /**
     * Fails with a cast error if the host activity is not a BaseActivity; the download starts only
     * inside the runWithStoragePermission callback.
     */
    private fun requestStorageAndDownload(recordId: String) {
        val activity = requireActivity() as BaseActivity
        activity.runWithStoragePermission(112) {
            downloadRecord(recordId)
        }
    }

    /**
     * Runs in the fragment's lifecycle scope, not the view's. The stop button calls cancel on this
     * coroutine's scope, which makes deleteRecord throw CancellationException.
     */
    private fun requestItemRemovalWithUi(recordId: String) {
        lifecycleScope.launch {
            val progressDialog = MaterialAlertDialogBuilder(requireContext()).apply {
                setMessageRes(R.string.exported_archive_deleting)
                setNegativeButton(R.string.exported_archive_stop_deleting) { _, _ -> cancel() }
                setCancelable(false)
            }.show()

            try {
                viewModel.deleteRecord(recordId)
                progressDialog.dismiss()
            } catch (e: Exception) {
                // A user stop or a destroyed scope is rethrown here, so no failure dialog appears
                // for it.
                e.rethrowIfCancelled()
                e.printStackTrace()
                logger.logError(e)
                progressDialog.dismiss()
                MaterialAlertDialogBuilder(requireContext()).apply {
                    setTitle(R.string.exported_archive_delete_failed_title)
                    setMessage(R.string.exported_archive_delete_failed_message)
                    // Retry starts a new coroutine with a new progress dialog for the same id.
                    setPositiveButton(R.string.retry) { _, _ ->
                        requestItemRemovalWithUi(recordId)
                    }
                    setNegativeButton(R.string.cancel, null)
                }.show()
            }
        }
    }

    private fun downloadRecord(recordId: String) {
        // Each call observes a new LiveData tied to the view lifecycle. Null means the result is
        // still pending, true shows a snackbar for 4000 ms, and false shows a failure dialog.
        viewModel.downloadRecord(recordId).observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            if (result) {
                Snackbar.make(requireView(), R.string.exported_archive_download_started, 4000).show()
            } else {
                MaterialAlertDialogBuilder(requireContext()).apply {
                    setMessage(R.string.exported_archive_action_failed)
                    setPositiveButton(android.R.string.ok, null)
                }.show()
            }
        }
    }

    private class ScrollListener(
        private val fragment: GalleTecListFragment,
        view: RecyclerView
    ) : RecyclerView.OnScrollListener() {

        /**
         * The StateFlow starts at 0, so 160 ms after the listener is created one page request is
         * sent even without scrolling. After that, equal positions are not emitted again, and
         * debounce sends a request only once positions have stopped changing for 160 ms.
         */
        private val scrollPosition = MutableStateFlow(0)

        private val layoutManager = view.layoutManager as LinearLayoutManager

        init {
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                scrollPosition.debounce(160).collect {
                    fragment.viewModel.requestNextRecordsPage()
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Idle reports the visible index range; a new drag calls cancelScroll; other states
            // are ignored.
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    fragment.viewModel.onScrollSettled(
                        layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()
                    )
                }

                RecyclerView.SCROLL_STATE_DRAGGING -> fragment.viewModel.cancelScroll()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Calls with no vertical movement, such as those after a layout pass, are skipped.
            if (dy == 0) return

            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            // The item count comes from the ConcatAdapter, so it includes the footer's items; with
            // 30 items, a last visible position of 25 or more updates the flow.
            if (lastVisibleItem >= recyclerView.adapter!!.itemCount - 5)
                scrollPosition.value = lastVisibleItem
        }
    }

    companion object
}
