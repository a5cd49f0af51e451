/*
 * Makes a `TextInputLayout` whose edit text can't be typed into but still takes focus when tapped.
 * Once the edit text is attached, its key listener is removed, a touch listener requests focus,
 * and its background is swapped for a ripple built from the accent colour. Filled and outlined box
 * modes each get their own ripple. Other box modes get no background, and a background that is not
 * a `MaterialShapeDrawable` is kept as it is.
 */
package com.zentarix.client.simpleui.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import app.simpleui.R
import colors.StatusBarColors
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.textfield.TextInputLayout

class ReadOnlyTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * Focus is requested only when the finger lifts. Returning false leaves the event unconsumed,
     * so normal click handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val requestFocusOnTouch = View.OnTouchListener { view, e ->
        if (e.action == MotionEvent.ACTION_UP) {
            view.requestFocus()
        }
        false
    }

    init {
        // Once the edit text is attached, make it non-editable but keep it focusable on tap
        addOnEditTextAttachedListener {
            // `checkNotNull` throws if the edit text is already gone when this callback runs.
            checkNotNull(editText).run {
                // With no key listener, the keyboard cannot change the text.
                keyListener = null
                // The getter reads the edit text's current background, so it has to run before
                // that background is replaced.
                background = editTextBoxBackground
                setOnTouchListener(requestFocusOnTouch)
            }
        }
    }

    private val editTextBoxBackground: Drawable?
        get() {
            val background = editText?.background
            if (background is MaterialShapeDrawable) {
                val accentColor = StatusBarColors.resolveColor(this, R.attr.colorAccent)
                return when (boxBackgroundMode) {
                    BOX_BACKGROUND_FILLED -> createFilledRipple(accentColor, background)
                    BOX_BACKGROUND_OUTLINE -> createOutlinedRipple(accentColor, background)
                    else -> null
                }
            }
            return background
        }

    private fun createFilledRipple(
        @ColorInt accentColor: Int,
        background: MaterialShapeDrawable
    ): Drawable {
        // Mixes the accent colour with the box fill colour at a ratio of 0.1 to get the pressed
        // colour.
        val rippleColor = StatusBarColors.blendColors(
            accentColor,
            boxBackgroundColor,
            .1f
        )
        // When pressed, the ripple uses `rippleColor`. In every other state it uses the box fill
        // colour.
        val rippleColorStateList = ColorStateList(RippleStateColors, intArrayOf(rippleColor, boxBackgroundColor))
        // The same shape drawable serves as both the content and the mask, so the ripple stays
        // inside the box's corners.
        return RippleDrawable(rippleColorStateList, background, background)
    }

    private fun createOutlinedRipple(
        @ColorInt accentColor: Int,
        background: MaterialShapeDrawable
    ): Drawable {
        val backgroundColor = StatusBarColors.resolveColor(this, R.attr.colorSurface)
        val rippleColor = StatusBarColors.blendColors(accentColor, backgroundColor, .1f)
        val rippleColorStateList = ColorStateList(RippleStateColors, intArrayOf(rippleColor, backgroundColor))
        // The mask copies the box's shape, so the ripple follows the outline's corners.
        val backgroundMask = MaterialShapeDrawable(background.shapeAppearanceModel)
        backgroundMask.setFillColor(
            ColorStateList(RippleStateColors, intArrayOf(rippleColor, Color.TRANSPARENT))
        )
        backgroundMask.setTint(backgroundColor)

        val contentFill = MaterialShapeDrawable(background.shapeAppearanceModel)
        contentFill.setTint(Color.WHITE)

        val rippleDrawable = RippleDrawable(rippleColorStateList, backgroundMask, contentFill)
        // The original background is drawn above the ripple, so the outline stroke stays visible.
        return LayerDrawable(arrayOf(rippleDrawable, background))
    }

    companion object {
        /**
         * The empty array matches any state, so it has to come after the pressed entry or pressed
         * would never be chosen.
         */
        private val RippleStateColors = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )
    }
}
