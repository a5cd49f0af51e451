/*
 * Shows a horizontal pair of text inputs for the start and end of a range, exposes their text as
 * the `startText` and `endText` properties, and hands taps on either input to caller-supplied
 * callbacks. Initial texts come from optional string resources in XML attributes. Saving and
 * restoring the two texts is done here through a private `SavedState`, because the inputs' own
 * state saving is switched off in `init`.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.simpleui.R
import com.google.android.material.textfield.TextInputEditText

class RangeLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Filled in `init` from the inflated layout, so it can be read only after the inflate call has
     * run.
     */
    private val startInput: TextInputEditText
    private val endInput: TextInputEditText


    var startText: CharSequence?
        get() = startInput.text
        set(value) = startInput.setText(value)

    var endText: CharSequence?
        get() = endInput.text
        set(value) = endInput.setText(value)


    /**
     * Each call replaces the listeners set by an earlier call, because a view holds one click
     * listener.
     */
    fun setClickListeners(startClickListener: () -> Unit, endClickListener: () -> Unit) {
        startInput.setOnClickListener { startClickListener() }
        endInput.setOnClickListener { endClickListener() }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_range_label, this)
        orientation = HORIZONTAL
        startInput = findViewById(R.id.time_constraint_start)
        endInput = findViewById(R.id.time_constraint_end)
        // Android saves child state by view id, so two of these views in one hierarchy would have
        // inputs with the same ids and their saved texts would clash. This view's own `SavedState`
        // carries both texts instead.
        startInput.isSaveEnabled = false
        endInput.isSaveEnabled = false
        // The typed array is recycled in `finally`, so it is released even if `getString` throws.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.RangeLabelView, 0, 0)
        try {
            // A resource id of 0 means the attribute was not set, and that input then gets null
            // text.
            val startTextResId = a.getResourceId(R.styleable.RangeLabelView_startText, 0)
            val startText = if (startTextResId != 0) context.getString(startTextResId) else null
            val endTextResId = a.getResourceId(R.styleable.RangeLabelView_endText, 0)
            val endText = if (endTextResId != 0) context.getString(endTextResId) else null
            this.startText = startText
            this.endText = endText
        } finally {
            a.recycle()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from this class's `onSaveInstanceState`; any other
        // `Parcelable` throws `ClassCastException`.
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        startText = ss.startText
        endText = ss.endText
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).apply {
            // The texts are read straight from the inputs, so the saved values are whatever is on
            // screen, including any spans.
            startText = this@RangeLabelView.startInput.text
            endText = this@RangeLabelView.endInput.text
        }
    }

    private class SavedState : BaseSavedState {
        var startText: CharSequence? = null
        var endText: CharSequence? = null

        internal constructor(superState: Parcelable?) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            // The read order must match `writeToParcel`, start then end, or the two values would
            // come back swapped.
            this.startText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            this.endText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(this.startText, out, flags)
            TextUtils.writeToParcel(this.endText, out, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(parcel: Parcel) = SavedState(parcel)

                    override fun newArray(atr: Int) = arrayOfNulls<SavedState>(atr)
                }
        }
    }
}
