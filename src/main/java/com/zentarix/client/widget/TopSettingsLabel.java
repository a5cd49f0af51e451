/*
 * A settings label variant that hides the underline view inherited from SettingsLabel, using
 * INVISIBLE so the underline still keeps its layout space.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.getoco.cloudclient.R;

public class TopSettingsLabel extends SettingsLabel {
    @SuppressWarnings("unused")
    public TopSettingsLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideUnderline();
    }

    private void hideUnderline() {
        findViewById(R.id.underline).setVisibility(View.INVISIBLE);
    }
}
