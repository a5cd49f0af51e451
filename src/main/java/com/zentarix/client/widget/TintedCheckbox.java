package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zentarix.client.R;
import com.zentarix.client.StyleAttrs;

public class TintedCheckbox extends AppCompatCheckBox {
    /**
     * The tint comes from tcTint of tintedCheckboxAttrs and is applied as a background tint only
     * when present. With null attrs or no value, the background is left as it was.
     */
    private void applyTint(Context context, AttributeSet attrs, Drawable b) {
        TypedArray a = attrs == null ? null : context.obtainStyledAttributes(attrs, StyleAttrs.tintedCheckboxAttrs);
        ColorStateList tintList = null;
        if (a != null) {
            tintList = a.getColorStateList(R.styleable.TintedCheckbox_tcTint);
            a.recycle();
        }

        if (tintList != null) {
            setBackgroundTintList(tintList);
        }
    }

    public TintedCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint(context, attrs, getBackground());
    }

    public TintedCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint(context, attrs, getBackground());
    }
}
