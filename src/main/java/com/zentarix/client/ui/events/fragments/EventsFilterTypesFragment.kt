package com.zentarix.client.ui.events.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import dialogs.CameraMediaDialog
import app.events.EventFilterTypesViewModel
import app.ui.binding.ListToolbarBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EventsFilterTypesFragment :
  BottomSheetDialogFragment(),
  EventTypeFilterAdapter.SelectionListener {
  companion object {

    fun newInstance(checkedEvents: Set<String>): EventsFilterTypesFragment =
      EventsFilterTypesFragment().apply {
        arguments = bundleOf("events_types_filter" to checkedEvents)
      }
  }

  private var _binding: ListToolbarBinding? = null
  /**
   * The view model is scoped to the parent fragment, so this sheet must be shown as a child
   * fragment; otherwise requireParentFragment() throws.
   */
  private val viewModel: EventFilterTypesViewModel by viewModels(
    ownerProducer = { requireParentFragment() }
  )

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    CameraMediaDialog(requireContext())

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = ListToolbarBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.toolbar.setNavigationOnClickListener { dismiss() }
    // bundleOf stores the Set as a Serializable, so it is read back with getSerializable and cast.
    val eventsFilter: Set<String> =
      requireArguments().getSerializable("events_types_filter") as Set<String>
    binding.list.adapter = EventTypeFilterAdapter(eventsFilter, this)
    binding.searchButton.setOnClickListener {
      // The listener must use this same request key and bundle key.
      setFragmentResult(
        "events_types_filter_request",
        bundleOf("events_types_filter" to eventsAdapter.copySelectedTypes())
      )
      dismiss()
    }
    binding.toolbar.menu.findItem(ViewIds.clear_all)
      .setOnMenuItemClickListener {
        // Clearing sends an empty set and returns true to consume the click.
        setFragmentResult(
          "events_types_filter_request",
          bundleOf("events_types_filter" to emptySet<String>())
        )
        dismiss()
        true
      }
    // Only Loaded states reach the adapter. Collection pauses below STARTED and is cancelled with
    // the view scope, so it never touches a cleared binding.
    viewModel.state
      .filterIsInstance<EventFilterTypesViewModel.ViewModelState.Loaded>()
      .flowWithLifecycle(viewLifecycleOwner.lifecycle)
      .onEach { eventsAdapter.submitTypes(it.types) }
      .launchIn(viewLifecycleOwner.lifecycleScope)
  }

  override fun onSelectionChanged(selectedTypes: Set<String>) {
    val checkedCount = selectedTypes.size
    if (checkedCount > 0) {
      binding.toolbar.title = getString(ResourceIds.selected_count, checkedCount)
    } else {
      binding.toolbar.setTitle(ResourceIds.filter_events)
    }
    // Clear all is enabled only while at least one type is selected.
    binding.toolbar.menu.findItem(ViewIds.clear_all).isEnabled = checkedCount > 0
  }

  /**
   * Valid only after onViewCreated has set the adapter.
   */
  private val eventsAdapter: EventTypeFilterAdapter
    get() = binding.list.adapter as EventTypeFilterAdapter

  private val binding: ListToolbarBinding
    get() = _binding!!
}
