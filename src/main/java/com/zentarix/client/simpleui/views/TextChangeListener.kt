package com.zentarix.client.simpleui.views

/**
 * Receives the new text together with its validation result.
 */
interface TextChangeListener {
  fun onTextChanged(text: CharSequence, isValid: Boolean)
}
