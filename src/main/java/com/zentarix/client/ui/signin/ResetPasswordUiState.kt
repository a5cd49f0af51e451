/*
 * Pairs the email for a password reset with its current phase.
 */
package com.zentarix.client.ui.signin

data class ResetPasswordUiState(
    val email: String,
    val phase: ResetPasswordPhase,
)
