package com.zentarix.client.widget;

import android.widget.CompoundButton;

/**
 * A checked-change listener that can be muted while the code itself sets the checked state, so only
 * the user's changes reach onCheckedChangedByUser.
 */
public abstract class SilentCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private boolean silent;

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!silent) {
            onCheckedChangedByUser(buttonView, isChecked);
        }
    }

    public abstract void onCheckedChangedByUser(CompoundButton buttonView, boolean isChecked);
}
