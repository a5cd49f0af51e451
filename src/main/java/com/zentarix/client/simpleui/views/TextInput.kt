package com.zentarix.client.simpleui.views

import android.text.Editable

/**
 * getText() may return null, so callers must handle missing text.
 */
interface TextInput {
  fun isInputValid(): Boolean

  fun getText(): Editable?
}
