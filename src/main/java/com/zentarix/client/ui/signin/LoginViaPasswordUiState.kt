/*
 * Email, password and optional cloud description for password sign-in.
 */
package com.zentarix.client.ui.signin

data class LoginViaPasswordUiState(
    val email: String,
    val password: String,
    val selectedCloudDescription: String?,
)
