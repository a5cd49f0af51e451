/*
 * Inflates a layout chosen by the labelLayout attribute into this RelativeLayout and drives its
 * labelText TextView, which subclasses reach through the protected textView field. Setting text
 * also sets visibility, so a label with no text takes no space.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarix.client.R;

public class SettingsLabel extends RelativeLayout {

    protected TextView textView;

    public SettingsLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public SettingsLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SettingsLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
       TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Label,
                    defStyleAttr, defStyleRes);

        try {
            // The resource id comes only from labelLayout, read through the given attributes and
            // styles, and the chosen layout must hold a labelText view.
            int srcId = a.getResourceId(R.styleable.Label_labelLayout, 0);
            inflate(context, srcId, this);

            textView = findViewById(R.id.labelText);
            setText(a.getString(R.styleable.Label_labelText));

            // Single-line and all-caps are changed only when the attribute is set, so otherwise
            // the values from the inflated layout stay.
            if (a.hasValue(R.styleable.Label_singleLine)) {
                textView.setSingleLine(a.getBoolean(R.styleable.Label_singleLine, false));
            }

            if (a.hasValue(R.styleable.Label_allCaps)) {
                textView.setAllCaps(a.getBoolean(R.styleable.Label_allCaps, false));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Sets current text
     * @param text Text
     */
    public void setText(CharSequence text) {
        textView.setText(text);
        // Null or empty text hides the view with GONE; for example, setText("") collapses the
        // label, and any non-empty text makes it visible again.
        textView.setVisibility(!TextUtils.isEmpty(text) ? VISIBLE : GONE);
    }

    /**
     * Sets text from resources
     * @param text TextRes
     */
    public void setText(int text) {
        setText(getContext().getString(text));
    }
}
