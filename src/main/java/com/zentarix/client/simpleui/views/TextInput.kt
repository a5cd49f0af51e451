package com.zentarix.client.simpleui.views

import android.text.Editable

/**
 * A one-character cell of a code entry: whether it is empty, and its text. getText() may return
 * null, so callers must handle missing text.
 */
interface TextInput {
  fun isEmpty(): Boolean

  fun getText(): Editable?
}
