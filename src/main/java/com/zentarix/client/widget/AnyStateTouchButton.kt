/*
 * A Material button that passes every touch event to an optional callback before the normal button
 * handling, so the caller sees events the button itself consumes.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.button.MaterialButton

class AnyStateTouchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : MaterialButton(context, attrs) {
    private var anyStateTouchListener: ((event: MotionEvent) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Runs first for each event, with any action; the callback cannot change what the method
        // returns.
        anyStateTouchListener?.invoke(event)
        return super.onTouchEvent(event)
    }

    fun setOnAnyStateTouchListener(listener: (MotionEvent) -> Unit) {
        anyStateTouchListener = listener
    }

}
