/*
 * Closed set of password errors; its one case carries a single character.
 */
package com.zentarix.client.ui.wizard.methods.wireless

sealed class PasswordError {
  data class InvalidCharacter(
    val character: Char,
  ) : PasswordError()
}
