/*
 * A closed hierarchy for the deletion info screen, so a when over it must cover each case.
 */
package com.zentarix.client.ui.account.delete

sealed class DeletionInfoState {
    sealed class ActiveDeletionState : DeletionInfoState() {
        object StartingState : ActiveDeletionState()
        /**
         * Countdown time left, in whole seconds.
         */
        data class Countdown(val remainingSeconds: Int) : ActiveDeletionState()
        object CountdownCompleteState : ActiveDeletionState()
    }

    object DeletionCompletedState : DeletionInfoState()
}
