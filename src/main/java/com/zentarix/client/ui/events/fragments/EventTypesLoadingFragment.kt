/*
 * Shows a loading screen bound to the activity-scoped EventTypesViewModel. When the view model's
 * state becomes NavigateToFilter, it opens the filter setup screen and passes along any
 * EventsFilter found under "filter" in the activity's launch intent extras; other states cause no
 * action here.
 */
package com.zentarix.client.ui.events.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.EventTypesLoadingBinding
import com.zentarix.client.ui.events.EventTypesViewModel
import com.zentarix.sdk.network.data.v5.EventsFilter

class EventTypesLoadingFragment : Fragment() {

    private val viewModel: EventTypesViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = EventTypesLoadingBinding.inflate(inflater, container, false).also {
            it.viewModel = this.viewModel
            // Setting the lifecycle owner lets LiveData expressions in the layout refresh while
            // the view is alive.
            it.lifecycleOwner = viewLifecycleOwner
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is EventTypesViewModel.State.NavigateToFilter -> {
                    // The as? cast covers the whole chain, so initial_filter is null when there
                    // are no extras or the value is not an EventsFilter.
                    findNavController().navigate(
                        R.id.action_eventTypesLoadingFragment_to_eventsFilterSetupFragment,
                        bundleOf("initial_filter" to requireActivity().intent?.extras?.get("filter") as? EventsFilter)
                    )
                }
                else -> {
                }
            }
        }
        return binding.root
    }
}
