/*
 * Models the deletion process as processing, cancelled, or one of two outcomes.
 */
package com.zentarix.client.ui.account.delete

sealed class DeletionProcessState {
    object ProcessingDeletionState : DeletionProcessState()
    /**
     * Grouping success and failure lets callers match any finished result with one check.
     */
    sealed class DeletionOutcomeState : DeletionProcessState() {
        object DeletionSuccessState : DeletionOutcomeState()
        object DeletionFailureState : DeletionOutcomeState()
    }
    object DeletionCancelledState : DeletionProcessState()
}
