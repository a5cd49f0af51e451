/*
 * Shows a progress bar with an optional text label and switches between two arrangements. With
 * style 0 the label sits below the bar, and with style 1 it sits beside the bar, each offset by
 * 8dp. A null text hides the label. The children's own state saving is turned off, and text and
 * style are stored instead in SavedState through onSaveInstanceState and onRestoreInstanceState.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import app.simpleui.R

class ProgressView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    private val textView: TextView
    private val progressBar: ProgressBar

    var style: Int = 0
        set(style) {
            field = style
            // Values other than 0 and 1 are still stored in the field but leave orientation and
            // label params unchanged.
            when (style) {
                1 -> {
                    orientation = HORIZONTAL
                    textView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    ).also {
                        it.topMargin = 0
                        // Converts 8dp to pixels, so a display density of 2.0 gives a 16px start
                        // margin.
                        it.marginStart = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
                        ).toInt()
                    }
                }
                0 -> {
                    orientation = VERTICAL
                    textView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also {
                        it.topMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
                        ).toInt()
                        it.marginStart = 0
                    }
                }
            }
            invalidate()
        }

    /**
     * Returns null while the label is hidden, so a saved and restored null keeps the label hidden.
     */
    var text: CharSequence?
        get() = if (textView.visibility == GONE) null else textView.text
        set(text) {
            textView.visibility = if (text != null) VISIBLE else GONE
            textView.text = text
        }

    /**
     * @see [LinearLayoutCompat]
     */
    companion object {
        /**
         * These hold LinearLayoutCompat's orientation values under the names used by the style
         * setter.
         */
        private const val VERTICAL = androidx.appcompat.widget.LinearLayoutCompat.VERTICAL
        private const val HORIZONTAL = androidx.appcompat.widget.LinearLayoutCompat.HORIZONTAL
    }

    init {
        val inflater = LayoutInflater.from(ctx)
        inflater.inflate(R.layout.progress_view, this)
        textView = findViewById(R.id.progress_text)
        progressBar = findViewById(R.id.progress_bar)
        // to avoid duplicating in onRestoreInstanceState()
        textView.isSaveEnabled = false
        progressBar.isSaveEnabled = false
        // Any exception while reading attributes is printed and swallowed, leaving the view with
        // whatever style and text were set before it.
        try {
            val a = ctx.theme.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0)

            val layoutMode: Int =
                a.getInteger(R.styleable.ProgressView_layoutMode, 0
                )
            @StringRes val textResId: Int = a.getResourceId(R.styleable.ProgressView_text, 0)
            val colorStart: String? = if (textResId != 0) ctx.getString(textResId) else null

            // Assigning through the setters applies the layout params and label visibility
            // immediately.
            style = layoutMode
            text = colorStart
            a.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The superclass state is restored before text and style are applied.
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            text = state.text
            style = state.style
        } else if (state is BaseSavedState) {
            super.onRestoreInstanceState(state.superState ?: state)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val ss = SavedState(super.onSaveInstanceState())
        ss.text = text
        ss.style = style
        return ss
    }

    /**
     * The parcel holds the base state, then the text, then the style as an int. The private Parcel
     * constructor must read them back in that same order.
     */
    private class SavedState : BaseSavedState {
        var text: CharSequence? = null
        var style: Int = 0

        constructor(superState: Parcelable?) : super(superState)

        private constructor(`in`: Parcel) : super(`in`) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
            style = `in`.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(text, out, flags)
            out.writeInt(style)
        }

        companion object {
            /**
             * Exposed as a static field because Android finds a Parcelable's CREATOR by that
             * static name when unparceling.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(`in`: Parcel): SavedState {
                        return SavedState(`in`)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
