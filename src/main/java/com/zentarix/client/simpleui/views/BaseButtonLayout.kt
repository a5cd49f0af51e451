/*
 * Sealed ConstraintLayout whose subclasses supply a Button. The text, the enabled state and the
 * click listener are all forwarded to that button instead of the layout itself, and bind copies a
 * ButtonModel's title onto it.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.simpleui.ButtonModel

sealed class BaseButtonLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), TextHolder {

  abstract val buttonView: Button

  fun bind(e: ButtonModel) {
    buttonView.setText(e.title)
  }

  override fun displayText(): String = buttonView.text.toString()

  override fun isEnabled(): Boolean = buttonView.isEnabled

  override fun setEnabled(enabled: Boolean) {
    buttonView.isEnabled = enabled
  }

  override fun setOnClickListener(listener: View.OnClickListener?) {
    buttonView.setOnClickListener(listener)
  }
}
