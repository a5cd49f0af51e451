package com.zentarix.client.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes

/**
 * A short message shown over the screen, at the top or bottom of the frame with the given id, for
 * a while; a tap runs onClick (when given) and closes it.
 */
class NotificationBar(
    private val activity: Activity,
    @IdRes private val containerId: Int,
    private val message: CharSequence,
    private val onClick: View.OnClickListener?,
) {
    enum class Position { Top, Bottom }

    private var position = Position.Top
    private var durationMs = 3000L
    private var gravity = Gravity.CENTER

    fun setPosition(position: Position) {
        this.position = position
    }

    fun setDuration(durationMs: Long) {
        this.durationMs = durationMs
    }

    /** The gravity of the message's text in the bar. */
    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun show() {
        val container = activity.findViewById<ViewGroup>(containerId)
        val bar = TextView(activity)
        bar.text = message
        bar.gravity = gravity
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        bar.setPadding(padding, padding, padding, padding)
        bar.setBackgroundColor(0xE0323232.toInt())
        bar.setTextColor(0xFFFFFFFF.toInt())
        bar.setOnClickListener {
            onClick?.onClick(it)
            container.removeView(bar)
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (position == Position.Bottom) Gravity.BOTTOM else Gravity.TOP,
        )
        container.addView(bar, params)
        bar.postDelayed({ container.removeView(bar) }, durationMs)
    }
}
