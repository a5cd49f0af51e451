/*
 * Shows either an animated background or a progress spinner inside one frame, picked by state,
 * with the background's drawable animation started once when the view is built.
 */
package com.zentarix.client.ui.player.ptt

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.ProgressBackgroundBinding

class PushToTalkCallIndicator : FrameLayout {

  enum class State {
    LOADING,

    CALLING,
  }

  private val binding = ProgressBackgroundBinding.inflate(LayoutInflater.from(context), this)

  var state = State.LOADING
    set(value) {
      // Views change only on a real change of state, and the two visibilities mirror each other,
      // so exactly one child shows.
      if (field != value) {
        field = value
        binding.background.visibility = if (value == State.CALLING) VISIBLE else GONE
        binding.progress.visibility = if (value == State.LOADING) VISIBLE else GONE
      }
    }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    // Gone children are still measured, so the frame keeps a steady size when the state swaps
    // which child is shown.
    setMeasureAllChildren(true)

    // Start the background animation
    (binding.background.background as? Animatable)?.start()
  }
}
