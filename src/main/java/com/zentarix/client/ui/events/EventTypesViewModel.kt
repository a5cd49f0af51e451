package com.zentarix.client.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import db.eventtype.EventsRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The filtered events screen waits here for the stored event types (fetched after sign-in). Once
 * a non-empty list is stored, the state moves on to NavigateToFilter, once.
 */
class EventTypesViewModel : ViewModel(), KoinComponent {

    sealed class State {
        object Loading : State()
        object NavigateToFilter : State()
    }

    private val repository: EventsRepository by inject()

    private val stateData = MutableLiveData<State>(State.Loading)

    val state: LiveData<State> get() = stateData

    fun state(): LiveData<State> = stateData

    init {
        viewModelScope.launch {
            repository.observeEvents()
                // A failed read leaves the screen loading.
                .catch { }
                .collect { types ->
                    if (types.isNotEmpty() && stateData.value == State.Loading) {
                        stateData.value = State.NavigateToFilter
                    }
                }
        }
    }
}
