/*
 * Snapshot of username, typed code and resend status the screen renders.
 */
package com.zentarix.client.ui.signin

data class TwoFaUiState(
    val username: String,
    val code: String,
    val codeResendingUiState: CodeResendingUiState,
)
