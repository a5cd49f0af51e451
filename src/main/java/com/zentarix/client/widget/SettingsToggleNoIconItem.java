/*
 * A settings row with a title, an optional subtitle and a switch, set up from two sets of style
 * attributes. The switch holds the checked state, and clicks on the row are forwarded to it
 * through performClick. The checked-change listener is also kept here so setCheckedSilently can
 * mute a listener that supports it. Instance state saves the title view's text and the switch
 * state, then restores them through setCheckedSilently.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.StyleAttrs;

public class SettingsToggleNoIconItem extends RelativeLayout {
    /**
     * Writes the text and checked flag after the parent state; the Parcel constructor must read
     * them in the same order, the string first and then the flag as 1 or 0.
     */
    private static class SavedState extends BaseSavedState {
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(subtitle);
            dest.writeInt(checked?1:0);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            subtitle = in.readString();
            checked = in.readInt() != 0;
        }

        /**
         * The framework uses this creator to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        String subtitle;
        boolean checked;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state coming from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        titleView.setText(savedState.subtitle);
        // Reapplied through setCheckedSilently so a listener that supports silencing is muted;
        // jumpDrawablesToCurrentState then shows the switch at its final position without
        // animating.
        setCheckedSilently(savedState.checked);
        switchView.jumpDrawablesToCurrentState();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        CharSequence title = titleView.getText();
        // A null text leaves subtitle null, and it is written to the parcel as such.
        if(title != null) {
            ss.subtitle = title.toString();
        }
        ss.checked = switchView.isChecked();
        return ss;
    }

    /**
     * Shared by setChecked and setCheckedSilently; the switch notifies its checked-change listener
     * only when the value actually changes.
     */
    private void applyChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
        switchView.invalidate();
    }

    /**
     * A row click becomes a switch click, which toggles the switch and runs the switch's own click
     * listener.
     */
    private void onToggleClicked(View v) {
        switchView.performClick();
    }

    /**
     * Inflates the layout as children of this view, then reads settingsItemAttrs for the border
     * and toggleItemAttrs for text and sizing, recycling each TypedArray in finally. The switch is
     * tagged with this row so a listener that receives the switch can find its row.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.settings_toggle_noicon_item, this, true);

        final TextView subTitleView = findViewById(R.id.txtSubTitle);

        switchView = findViewById(R.id.switchItem);
        switchView.setTag(this);

        titleView = findViewById(R.id.txtTitle);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.settingsItemAttrs, 0, 0);

        try
        {
            setMidBorder(a.getBoolean(R.styleable.SettingsItemAttrs_siMidBorder, false));
        }
        finally
        {
            a.recycle();
        }

        final TypedArray b = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.toggleItemAttrs, 0, 0);

        try
        {
            // Reads the title from tgTitle of toggleItemAttrs. A missing attribute leaves the
            // layout's text.
            String value = b.getString(R.styleable.ToggleItemAttrs_tgTitle);
            
            if(value != null) {
                titleView.setText(value);
            }

            // When a subtitle is given it is set and made visible; without one the subtitle view
            // keeps the layout's visibility.
            value = b.getString(R.styleable.ToggleItemAttrs_tgSubtitle);

            if(value != null) {
                subTitleView.setText(value);
                subTitleView.setVisibility(VISIBLE);
            }

            // Multiline removes the line limit; otherwise the layout's maximum line count stays.
            boolean multilineSubtitle = b.getBoolean(R.styleable.ToggleItemAttrs_tgMultilineSubtitle, false);

            if (multilineSubtitle) {
                subTitleView.setMaxLines(Integer.MAX_VALUE);
            }

            // Read in pixels with 0 as the default, so only a positive size replaces the layout's
            // text size; it is applied in pixel units to avoid scaling it twice.
            int titleFontSize = b.getDimensionPixelSize(R.styleable.ToggleItemAttrs_tgTitleFontSize, 0);

            if (titleFontSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
            }
        }
        finally
        {
            b.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    public SettingsToggleNoIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Notifies the listener as a normal toggle would; setCheckedSilently avoids that for listeners
     * that support silencing.
     */
    public void setChecked(boolean checked) {
        applyChecked(checked);
    }

    /**
     * Same scheme as the seek bar row: loutBorder1 is always hidden, and the flag chooses
     * loutBorder4 when true or loutBorder2 when false.
     */
    public void setMidBorder(boolean value) {
        View top = findViewById(R.id.loutBorder1);
        View mid = findViewById(R.id.loutBorder2);
        View mid2 = findViewById(R.id.loutBorder4);

        if(value) {
            top.setVisibility(View.GONE);
            mid.setVisibility(View.GONE);
            mid2.setVisibility(View.VISIBLE);
        }
        else {
            top.setVisibility(View.GONE);
            mid.setVisibility(View.VISIBLE);
            mid2.setVisibility(View.GONE);
        }
    }

    /**
     * Also stored in checkedListener, because setCheckedSilently checks its type.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        checkedListener = l;
        switchView.setOnCheckedChangeListener(l);
    }

    /**
     * For a listener that supports it, silencing is switched on around the change and off
     * afterwards; any other listener is notified as usual.
     */
    public void setCheckedSilently(boolean isChecked) {
        if (checkedListener instanceof SilentCheckedChangeListener) {
            SilentCheckedChangeListener changeListener = (SilentCheckedChangeListener)checkedListener;

            changeListener.setSilent(true);
            applyChecked(isChecked);
            changeListener.setSilent(false);
        } else {
            applyChecked(isChecked);
        }
    }

    /**
     * The given listener goes on the switch, while the row's own handler forwards to the switch,
     * so a click anywhere on the row reaches the same listener once.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        switchView.setOnClickListener(l);
        super.setOnClickListener(v -> onToggleClicked(v));
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Found in initView; every method assumes these are set.
     */
    private SwitchCompat switchView;
    private TextView titleView;
    private CompoundButton.OnCheckedChangeListener checkedListener;    
}
