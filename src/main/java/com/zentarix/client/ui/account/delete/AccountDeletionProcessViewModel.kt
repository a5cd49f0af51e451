/*
 * Runs account deletion in a coroutine that starts as soon as the view model is built. It steps
 * through a fixed list of states with a pause between each, calls the repository to delete the
 * user, then clears local user data and publishes Completed. State is exposed as a StateFlow,
 * while one-shot navigation requests go through a SharedFlow fed by the UI handlers. Back presses
 * are mapped to navigation according to the current state, and retry reruns the whole sequence.
 */
package com.zentarix.client.ui.account.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.UserRepository
import app.archive.AuthController
import com.zentarix.client.ui.account.delete.AccountDeletionState.CancelableState
import com.zentarix.client.ui.account.delete.AccountDeletionState.CancelableState.CancelableFailure
import com.zentarix.client.ui.account.delete.AccountDeletionState.CancelableState.CancelableInProgress
import com.zentarix.client.ui.account.delete.AccountDeletionState.CancelableState.NonCancelableState
import com.zentarix.client.ui.account.delete.AccountDeletionState.Completed
import com.zentarix.client.ui.account.delete.AccountDeletionState.Loading
import com.zentarix.sdk.network.data.error.NetworkError
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

internal class AccountDeletionProcessViewModel(
    private val appUserRepository: UserRepository,
    private val authInteractor: AuthController
) : ViewModel() {

    /**
     * With no replay or buffer, emit waits for active collectors, and an event emitted while
     * nothing collects is dropped.
     */
    private val events = MutableSharedFlow<NavigationEvent>()
    val eventFlow = events.asSharedFlow()

    /**
     * Starts as CancelableFailure, which is also the first entry of DELETION_STEPS, so the first
     * assigned step leaves the value unchanged.
     */
    private val state = MutableStateFlow<AccountDeletionState>(CancelableState.CancelableFailure)
    val stateFlow = state.asStateFlow()

    init {
        deleteAccount()
    }

    /**
     * Each call launches a new coroutine in viewModelScope, so the work stops when the view model
     * is cleared.
     */
    private fun deleteAccount() {
        viewModelScope.launch {
            // Show each progress step for a while before the actual request
            DELETION_STEPS.forEach { step ->
                state.value = step
                // With three steps at 1500 ms each, the request starts about 4.5 seconds after
                // launch.
                delay(STEP_DELAY)
            }
            // Only NetworkError is caught; the state then becomes Loading and the coroutine
            // returns before clearing user data.
            try {
                appUserRepository.deleteUser()
            } catch (e: NetworkError) {
                state.value = AccountDeletionState.Loading
                return@launch
            }

            // Runs only after deleteUser returns normally, right before Completed is published.
            authInteractor.clearUserData()
            state.value = AccountDeletionState.Completed
        }
    }

    fun backPressed() {
        viewModelScope.launch {
            val navEvent = when (val curState = state.value) {
                is CancelableState -> {
                    // A CancelableState whose isCancelable is false ignores the back press, and no
                    // event is emitted.
                    if (!curState.isCancelable) return@launch
                    NavigationEvent.Cancel
                }
                // After a successful deletion, back goes home instead of cancelling.
                Completed -> NavigationEvent.BackToHome
                Loading -> NavigationEvent.Cancel
            }
            events.emit(navEvent)
        }
    }

    fun backToHomeClicked() {
        viewModelScope.launch {
            events.emit(NavigationEvent.BackToHome)
        }
    }

    fun cancelClicked() {
        viewModelScope.launch {
            events.emit(NavigationEvent.Cancel)
        }
    }

    /**
     * Restarts from the first step, including the 4.5-second wait, before calling deleteUser
     * again.
     */
    fun retryDeletion() {
        deleteAccount()
    }

    sealed class NavigationEvent {
        object Cancel : NavigationEvent()
        object BackToHome : NavigationEvent()
    }

    class ViewModelFactory(
        private val appUserRepository: UserRepository,
        private val authInteractor: AuthController
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model; the cast is unchecked, so the
         * result matches T only when T is this class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val viewModel = AccountDeletionProcessViewModel(
                appUserRepository = appUserRepository,
                authInteractor = authInteractor
            )
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

    }

    companion object {

        private val STEP_DELAY = 1500.milliseconds

        /**
         * The order here is the order the UI sees: CancelableFailure, then CancelableInProgress,
         * then NonCancelableState.
         */
        private val DELETION_STEPS = listOf(
            CancelableFailure,
            CancelableInProgress,
            NonCancelableState
        )
    }

}
