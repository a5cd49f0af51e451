/*
 * Holds the entered password together with the deletion phase and confirm-button state.
 */
package com.zentarix.client.ui.account.delete

data class AccountDeletionConfirmationUiState(
    val password: String,
    val confirmationPhase: DeletionProcessState,
    val confirmButtonUiState: DeletionInfoState,
)
