package com.zentarix.client.simpleui.views

/**
 * Receives the error text to show (null for none) and whether the field is marked as in error.
 */
interface TextChangeListener {
  fun onTextChanged(text: CharSequence?, isError: Boolean)
}
