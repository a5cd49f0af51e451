/*
 * A SettingsLabel whose constructors fall back to DefaultCaptionStyle as the default style
 * resource; all layout and text handling comes from SettingsLabel.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zentarix.client.R;

public class SettingsCaption extends SettingsLabel {
    public SettingsCaption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsCaption(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultCaptionStyle);
    }

    public SettingsCaption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
