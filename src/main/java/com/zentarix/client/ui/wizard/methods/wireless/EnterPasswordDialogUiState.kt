/*
 * Holds a password dialog's title, entered text, optional error, and its edit, done and dismiss
 * callbacks.
 */
package com.zentarix.client.ui.wizard.methods.wireless

data class EnterPasswordDialogUiState(
  val title: String,
  val password: String,
  val passwordError: PasswordError?,
  val onPasswordChange: Function1<String, Unit>,
  val onDone: Function0<Unit>,
  val onDismiss: Function0<Unit>,
)
