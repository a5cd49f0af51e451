/*
 * Drives an account deletion confirmation screen: the user types a password, a countdown runs on
 * the confirm button, and a confirm tap verifies the password. All UI data lives in one state
 * flow, and a confirm tap puts the button into a state that the countdown no longer overwrites.
 * The countdown starts after the first password change plus a short delay, or on the keyboard done
 * action. It runs only while the button is in CountdownCompleteState. Verification takes at least
 * VERIFICATION_DELAY, then sets an outcome phase or sends Completed.
 */
package com.zentarix.client.ui.account.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.archive.PasswordVerifier
import app.ext2.emitWhenActive
import app.ext2.tickerFlow
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountDeletionConfirmationViewModel(
    private val userDataCache: UserDataCache,
    private val verifyInteractor: PasswordVerifier,
) : ViewModel() {

    companion object {
        /**
         * Pace passed to tickerFlow for the countdown ticks.
         */
        private val COUNTDOWN_DURATION = 1.seconds
        /**
         * Wait between the first password change and the start of the countdown.
         */
        private val ANIMATION_DELAY = 300.milliseconds
        /**
         * Least time between a confirm tap and any verification result.
         */
        private val VERIFICATION_DELAY = 2.seconds
    }

    /**
     * Has no replay, so events emitted while nothing collects are dropped.
     */
    private val eventChannel = MutableSharedFlow<ViewEvent>()
    val events: SharedFlow<ViewEvent> = eventChannel.asSharedFlow()

    /**
     * Starting in CountdownCompleteState lets a countdown begin later, and confirmClicked accepts
     * it because it is not a Countdown.
     */
    private val mutableState = MutableStateFlow(
        AccountDeletionConfirmationUiState(
            password = "",
            confirmationPhase = DeletionProcessState.DeletionCancelledState,
            confirmButtonUiState = DeletionInfoState.ActiveDeletionState.CountdownCompleteState
        )
    )
    val state: StateFlow<AccountDeletionConfirmationUiState> = mutableState.asStateFlow()
    /**
     * Emitted on each confirm tap and on each keyboard done action.
     */
    private val submitTrigger = MutableSharedFlow<Unit>()
    val submits: SharedFlow<Unit> = submitTrigger.asSharedFlow()
    /**
     * Only init collects this, and only until first() returns. Later emissions find no subscriber
     * and are dropped.
     */
    private val passwordChanges = MutableSharedFlow<Unit>()

    init {
        viewModelScope.launch {
            // Only the first password change starts the countdown, after ANIMATION_DELAY.
            passwordChanges
                .map { delay(ANIMATION_DELAY) }
                .first()
            enableConfirmButtonWithCountdown()
        }
    }

    private suspend fun enableConfirmButtonWithCountdown() {
        // After a countdown or a confirm the button holds another state, such as
        // DeletionCompletedState, so later calls return here.
        if (mutableState.value.confirmButtonUiState != DeletionInfoState.ActiveDeletionState.CountdownCompleteState) {
            return
        }

        // Ticks and the end set the button only while the countdown holds it, not after a
        // confirm tap has taken it over.
        fun setButtonWhileCounting(buttonState: DeletionInfoState) = mutableState.update { uiState ->
            if (uiState.confirmButtonUiState is DeletionInfoState.ActiveDeletionState.Countdown ||
                uiState.confirmButtonUiState == DeletionInfoState.ActiveDeletionState.CountdownCompleteState
            ) {
                uiState.copy(confirmButtonUiState = buttonState)
            } else {
                uiState
            }
        }

        val ticks = tickerFlow(COUNTDOWN_DURATION)
        // Turns each tick into the number of seconds left
        flow {
            var index = 0
            ticks.collect {
                val current = index++
                if (current < 0) throw ArithmeticException("Index overflow has happened")
                // Indexes 0 to 5 give 5, 4, 3, 2, 1, 0. takeWhile stops at 0, so five Countdown
                // states are shown, from 5 down to 1.
                emit(5 - current)
            }
        }
            .takeWhile { it > 0 }
            .onEach {
                setButtonWhileCounting(DeletionInfoState.ActiveDeletionState.Countdown(remainingSeconds = it))
            }
            .onCompletion {
                // Runs when the flow ends normally and also on cancellation.
                setButtonWhileCounting(DeletionInfoState.DeletionCompletedState)
            }
            .collect()
    }

    fun passwordChanged(newPassword: String) {
        // Holds the password fixed while verification reads it from state.
        if (mutableState.value.confirmationPhase == DeletionProcessState.ProcessingDeletionState) return
        mutableState.update {
            // Any edit clears an earlier outcome phase.
            it.copy(
                password = newPassword,
                confirmationPhase = DeletionProcessState.DeletionCancelledState,
            )
        }

        // emit suspends, so it runs in a coroutine. With no subscriber it returns at once.
        viewModelScope.launch {
            passwordChanges.emit(Unit)
        }
    }

    /**
     * Back and cancel both dismiss the screen.
     */
    fun backPressed() {
        viewModelScope.launch {
            eventChannel.emit(ViewEvent.Dismissed)
        }
    }

    fun cancelClicked() {
        viewModelScope.launch {
            eventChannel.emit(ViewEvent.Dismissed)
        }
    }

    fun confirmClicked() {
        val current = mutableState.value
        // Taps are refused while verifying or while the countdown is still running.
        if (current.confirmationPhase == DeletionProcessState.ProcessingDeletionState ||
            current.confirmButtonUiState is DeletionInfoState.ActiveDeletionState.Countdown
        ) return
        // StartingState takes the button away from the countdown, whose updates then leave it
        // unchanged.
        mutableState.update {
            it.copy(
                confirmationPhase = DeletionProcessState.ProcessingDeletionState,
                confirmButtonUiState = DeletionInfoState.ActiveDeletionState.StartingState,
            )
        }
        viewModelScope.launch {
            submitTrigger.emit(Unit)

            try {
                // A failed async does not cancel this scope, so the delay still finishes and await
                // then rethrows. For example, a failure at 0.5 s is handled at 2 s.
                supervisorScope {
                    val verificationJob = async {
                        val userLogin = checkNotNull(userDataCache.login)
                        // Reads the password when the coroutine runs, and passwordChanged keeps it
                        // fixed until then.
                        verifyInteractor.verifyUsingPassword(
                            userLogin,
                            mutableState.value.password
                        )
                    }
                    // The result is not reported before VERIFICATION_DELAY has passed
                    delay(VERIFICATION_DELAY)
                    verificationJob.await()
                }
            } catch (error: NetworkError) {
                // Chooses the outcome phase by whether the error is an AuthError whose
                // isCredentialsError() holds; every other NetworkError gives DeletionFailureState.
                val confirmationPhase = if ((error is AuthError && error.isCredentialsError())) {
                    DeletionProcessState.DeletionOutcomeState.DeletionSuccessState
                } else {
                    DeletionProcessState.DeletionOutcomeState.DeletionFailureState
                }
                mutableState.update {
                    it.copy(
                        confirmationPhase = confirmationPhase,
                        confirmButtonUiState = DeletionInfoState.DeletionCompletedState
                    )
                }
                // Skips the Completed event.
                return@launch
            }
            // Verification returned without a NetworkError, so the phase goes back to
            // DeletionCancelledState.
            mutableState.update {
                it.copy(
                    confirmationPhase = DeletionProcessState.DeletionCancelledState,
                    confirmButtonUiState = DeletionInfoState.DeletionCompletedState
                )
            }
            eventChannel.emitWhenActive(ViewEvent.Completed)
        }
    }

    fun doneKeyboardActionClicked() {
        viewModelScope.launch {
            submitTrigger.emit(Unit)
            // Starts the countdown only if the button is still in CountdownCompleteState.
            enableConfirmButtonWithCountdown()
        }
    }

    sealed class ViewEvent {
        object Dismissed : ViewEvent()
        object Completed : ViewEvent()
    }

    class Factory(
        private val userDataCache: UserDataCache,
        private val verifyInteractor: PasswordVerifier
    ) : ViewModelProvider.Factory {

        /**
         * Builds this view model whatever modelClass is asked for.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AccountDeletionConfirmationViewModel(
                userDataCache = userDataCache,
                verifyInteractor = verifyInteractor
            ) as T
        }
    }
}
