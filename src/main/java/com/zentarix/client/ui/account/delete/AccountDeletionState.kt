/*
 * Models deletion progress: Loading, three CancelableState objects whose isCancelable is fixed per
 * object (false only for NonCancelableState), and Completed.
 */
package com.zentarix.client.ui.account.delete

sealed class AccountDeletionState {
    object Loading : AccountDeletionState()

    sealed class CancelableState(val isCancelable: Boolean) : AccountDeletionState() {
        object CancelableInProgress : CancelableState(isCancelable = true)
        object NonCancelableState : CancelableState(isCancelable = false)
        object CancelableFailure : CancelableState(isCancelable = true)
    }

    object Completed : AccountDeletionState()
}
