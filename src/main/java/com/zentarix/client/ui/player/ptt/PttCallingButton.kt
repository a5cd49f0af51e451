/*
 * A push-to-talk button view that inflates its own layout and changes its look through setState.
 * Connecting shows a progress indicator with the mic icon. Calling shows the red background and
 * runs a frame animation as the view background. Error clears all of these and hides the whole
 * view. The constructor starts in the connecting look.
 */
package com.zentarix.client.ui.player.ptt

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat

import com.getoco.cloudclient.R

class PttCallingButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val redBackground: View
    private val progressView: View
    private val micIcon: View

    init {
        // Passing this as root adds the layout's children to this FrameLayout; it must run before
        // the lookups below, or they find nothing and fail on the non-null fields.
        View.inflate(context, R.layout.ptt_talk_button, this)
        redBackground = findViewById(R.id.ptt_red_background)
        progressView = findViewById(R.id.ptt_progress)
        micIcon = findViewById(R.id.icon_mic)
        setState(ButtonState.CONNECTING)
    }

    fun setState(state: ButtonState) {
        when (state) {
            ButtonState.CONNECTING -> {
                progressView.visibility = View.VISIBLE
                micIcon.visibility = View.VISIBLE
                redBackground.visibility = View.GONE
                background = null
            }
            ButtonState.CALLING -> {
                progressView.visibility = View.GONE
                micIcon.visibility = View.VISIBLE
                redBackground.visibility = View.VISIBLE
                // A new drawable is loaded on each CALLING call. The cast below throws
                // ClassCastException unless the resource is an AnimationDrawable, and start is
                // needed because a frame animation does not run by itself.
                val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ptt_wave_animation, context.theme)
                background = drawable
                (drawable as AnimationDrawable).start()
            }
            ButtonState.ERROR -> {
                background = null
                progressView.visibility = View.GONE
                micIcon.visibility = View.GONE
                redBackground.visibility = View.GONE
                // Only this branch sets the view's own visibility, and no branch sets it back to
                // VISIBLE.
                visibility = View.GONE
            }
            else -> throw RuntimeException("unknown PTT button state")
        }
    }
}
