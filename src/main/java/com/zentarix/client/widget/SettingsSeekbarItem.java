/*
 * A settings row that inflates a seek bar layout into itself and reads the mid-border flag from
 * the style attributes. Through ChangeTracker it reports whether the progress differs from the
 * first value given to setProgress. That first call records the baseline, and later calls only
 * move the bar. Until setProgress has been called, isChanged reports a change.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.getoco.cloudclient.R;
import com.zentarix.client.StyleAttrs;

import locator.ServiceLocator;
import logging.Logger;

public class SettingsSeekbarItem extends RelativeLayout implements ChangeTracker {
        
    public SettingsSeekbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        log.debug(null);

        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.settings_seekbar_item, this, true);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.settingsItemAttrs, 0, 0);
        setBackgroundResource(R.drawable.settings_item_bckgr);

        try {
            // siMidBorder of settingsItemAttrs is the mid-border flag. The TypedArray is recycled in
            // finally even if this throws.
            setMidBorder(a.getBoolean(R.styleable.SettingsItemAttrs_siMidBorder, false));

            // seekBar can only be found after inflation, and every other method relies on it.
            seekBar = findViewById(R.id.seekBar);
        } finally {
            a.recycle();
        }
    }

    @Override public boolean isChanged() {
        // Example: a baseline of 5 with progress 5 is unchanged, while progress 6 is changed.
        return initialProgress == null || seekBar.getProgress() != initialProgress;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setMax(int value) {
        seekBar.setMax(value);
    }

    /**
     * loutBorder1 and loutBorder3 are hidden either way; the flag picks loutBorder4 when true or
     * loutBorder2 when false as the visible border.
     */
    public void setMidBorder(boolean value) {
        View top = findViewById(R.id.loutBorder1);
        View mid = findViewById(R.id.loutBorder2);
        View afterIcon = findViewById(R.id.loutBorder3);
        View mid2 = findViewById(R.id.loutBorder4);
        
        if(value) {
            top.setVisibility(View.GONE);
            mid.setVisibility(View.GONE);
            afterIcon.setVisibility(View.GONE);
            mid2.setVisibility(View.VISIBLE);
        }
        else {
            top.setVisibility(View.GONE);
            mid.setVisibility(View.VISIBLE);
            afterIcon.setVisibility(View.GONE);
            mid2.setVisibility(View.GONE);
        }
    }

    public void setProgress(int progress) {
        // Only the first call sets the baseline, so later calls do not move the value that
        // isChanged compares against.
        if (initialProgress == null) {
            initialProgress = progress;
        }
        seekBar.setProgress(progress);
    }

    private final Logger log = ServiceLocator.get(Logger.class);

    private SeekBar seekBar;
    private Integer initialProgress;
}
