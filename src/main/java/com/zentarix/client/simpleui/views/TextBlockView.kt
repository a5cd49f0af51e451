/*
 * Shows a vertical block with an optional title and description. Each text is hidden when it is
 * set to null. Initial values come from optional string resources in XML attributes. Both texts
 * are saved and restored through a private `SavedState`. The title's text also serves as this
 * view's button text.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.simpleui.R
import app.simpleui.databinding.TextBlockBinding

class TextBlockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ButtonTextProvider {
    private val binding = TextBlockBinding.inflate(LayoutInflater.from(context), this)

    var title: CharSequence?
        get() = binding.textBlockTitle.getText()
        set(value) {
            // Null hides the title so it takes no space. An empty string still leaves it visible.
            binding.textBlockTitle.visibility = if (value != null) View.VISIBLE else View.GONE
            binding.textBlockTitle.setText(value)
        }

    var subTitle: CharSequence?
        get() = binding.textBlockDescription.getText()
        set(value) {
            binding.textBlockDescription.visibility = if (value != null) View.VISIBLE else View.GONE
            binding.textBlockDescription.setText(value)
        }

    init {
        orientation = VERTICAL

        // Lets links in the description text respond to taps.
        binding.textBlockDescription.movementMethod = LinkMovementMethod.getInstance()
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.TextBlockView, 0, 0)
        // A resource id of 0 means the attribute was not set. The text then becomes null, which
        // hides that line.
        val titleResId = a.getResourceId(R.styleable.TextBlockView_title, 0)
        val title = if (titleResId != 0) context.getString(titleResId) else null
        val subTitleResId = a.getResourceId(R.styleable.TextBlockView_subTitle, 0)
        val subTitle = if (subTitleResId != 0) context.getString(subTitleResId) else null
        this.title = title
        this.subTitle = subTitle
        a.recycle()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from this class's `onSaveInstanceState`; any other type
        // throws.
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        // Going through the setters restores visibility as well as text.
        title = ss.title
        subTitle = ss.subTitle
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).apply {
            // The values come from the getters, so whatever text the children show now is what
            // gets saved.
            title = this@TextBlockView.title
            subTitle = this@TextBlockView.subTitle
        }
    }

    private class SavedState : BaseSavedState {
        var title: CharSequence? = null
        var subTitle: CharSequence? = null

        internal constructor(superState: Parcelable?) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            // The read order must match `writeToParcel`, title then subtitle.
            this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            this.subTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(this.title, out, flags)
            TextUtils.writeToParcel(this.subTitle, out, flags)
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

    /**
     * After `title = null`, the `TextView` holds empty text, so this returns "".
     */
    override fun getButtonText() = binding.textBlockTitle.getText().toString()
}
