/*
 * A SettingsLabel that defaults to DefaultGroupStyle and can also show or hide a divider view from
 * its inflated layout.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zentarix.client.R;

public class SettingsGroup extends SettingsLabel {

    public SettingsGroup(Context context) {
        this(context, null);
    }

    public SettingsGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultGroupStyle);
    }

    public SettingsGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDividerVisible(boolean visible) {
        // The inflated layout must contain dividerView; hiding uses GONE, so the divider gives up
        // its space instead of leaving a gap.
        View view = findViewById(R.id.dividerView);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
