/*
 * Holds the email shown masked and the passcode being typed.
 */
package com.zentarix.client.ui.signin

data class ResetPasscodeUiState(
    val email: String,
    val password: String,
)
