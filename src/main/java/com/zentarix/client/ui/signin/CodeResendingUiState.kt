/*
 * Resend state: allowed now, or blocked with remaining-time text.
 */
package com.zentarix.client.ui.signin

sealed class CodeResendingUiState {
    object Idle : CodeResendingUiState()

    data class Unavailable(val timeLeft: String) : CodeResendingUiState()
}
