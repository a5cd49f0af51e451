package com.zentarix.client.widget;

import android.widget.CompoundButton;

/**
 * Checker on/off listener that can be muted
 */
public abstract class MutableCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Package-private, so classes in this package can read or set it directly.
     */
    boolean muted = false;

    public MutableCheckListener() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events that arrive while muted are dropped, not queued for later.
        if (!muted) {
            onChecked(buttonView, isChecked);
        }
    }

    /**
     * Invoke on check change event if listener is not muted
     *
     * @param buttonView view that toggle processed
     * @param isChecked  is checked after event
     */
    abstract public void onChecked(CompoundButton buttonView, boolean isChecked);

    /**
     * Is listener should be muted or not
     *
     * @param value new value to set
     */
    public void setMuted(boolean value) {
        // Mute around programmatic setChecked calls so onChecked sees only user toggles.
        muted = value;
    }
}
