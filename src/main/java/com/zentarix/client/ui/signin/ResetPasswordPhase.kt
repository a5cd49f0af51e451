/*
 * Steps of a password reset request; only Error carries detail, an ErrorType.
 */
package com.zentarix.client.ui.signin

sealed class ResetPasswordPhase {
    object Idle : ResetPasswordPhase()
    object Sending : ResetPasswordPhase()
    object Success : ResetPasswordPhase()
    data class Error(val type: ErrorType) : ResetPasswordPhase()
}
