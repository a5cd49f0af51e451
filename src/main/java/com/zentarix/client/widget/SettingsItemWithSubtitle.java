/*
 * A SettingsItem whose only change is the layout resource it returns from getLayout.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.getoco.cloudclient.R;

public class SettingsItemWithSubtitle extends SettingsItem {

    public SettingsItemWithSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.settings_item_with_subtitle;
    }
}
