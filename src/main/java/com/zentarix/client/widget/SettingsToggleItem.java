package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.ext.TypedArrayExtKt;

import com.zentarix.client.R;

/**
 * Switch with title and subtitle text
 */

public class SettingsToggleItem extends RelativeLayout
        implements ActionAvailability {
    /**
     * Baseline for isActive. It is set at inflation and by setChecked, but not by performClick,
     * setCheckedSilently or state restore.
     */
    private boolean lastChecked;

    /**
     * A {@link android.os.Parcelable} implementation of current view state
     */
    private static class SavedState extends BaseSavedState {
        /**
         * Required by Parcelable so the framework can rebuild the saved state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        /**
         * Flag whether switch is on.
         */
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The flag is written after the superclass data as 1 or 0. The parcel constructor
            // reads it back in the same order, with any nonzero value meaning on.
            out.writeInt(checked ? 1 : 0);
        }

        private SavedState(Parcel in) {
            super(in);

            checked = in.readInt() != 0;
        }
    }

    /**
     * Switch
     */
    private SwitchCompat switchView;
    /**
     * Title
     */
    private TextView titleView;
    /**
     * Subtitle
     */
    private TextView subtitleView;
    /**
     * Icon
     */
    private ImageView iconView;
    /**
     * Progress bar visual effect while waiting for actions to complete
     */
    private ProgressBar progressBar;

    private CompoundButton.OnCheckedChangeListener checkListener;
    private boolean iconSpaceReserved;

    public SettingsToggleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsToggleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultToggleStyle);
    }

    public SettingsToggleItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Changing the state through the switch notifies its OnCheckedChangeListener whenever the
     * value actually changes.
     */
    private void applyChecked(boolean checked) {
        switchView.setChecked(checked);
        switchView.invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsToggleItem,
                defStyleAttr, defStyleRes);

        try {
            int srcId = typedArray.getResourceId(
                    R.styleable.SettingsToggleItem_toggleLayout, R.layout.settings_toggle_item);
            inflate(context, srcId, this);

            titleView = findViewById(R.id.titleView);
            subtitleView = findViewById(R.id.subtitleView);
            iconView = findViewById(R.id.iconView);
            switchView = findViewById(R.id.switchView);
            progressBar = findViewById(R.id.toggleProgress);

            // Captured right after inflation and before any attribute is applied, so the layout's
            // own checked state becomes the first baseline.
            lastChecked = this.isChecked();

            setTitle(typedArray.getString(R.styleable.SettingsToggleItem_toggleTitle));
            titleView.setSingleLine(typedArray.getBoolean(R.styleable.SettingsToggleItem_toggleTitleSingleLine, true));

            setSubtitle(typedArray.getString(R.styleable.SettingsToggleItem_toggleSubtitle));
            subtitleView.setSingleLine(typedArray.getBoolean(R.styleable.SettingsToggleItem_toggleSubtitleSingleLine, true));

            setIcon(TypedArrayExtKt.getDrawableCompat(typedArray, context, R.styleable.SettingsToggleItem_toggleIcon));
            if (typedArray.hasValue(R.styleable.SettingsToggleItem_toggleIconTint)) {
                ColorStateList tint = TypedArrayExtKt.getColorStateListCompat(typedArray, context, R.styleable.SettingsToggleItem_toggleIconTint);
                setIconTint(tint);
            }
            // Runs after setIcon and before setMidBorder, because the border choice depends on
            // both the drawable and the reserved flag.
            setIconSpaceReserved(typedArray.getBoolean(R.styleable.SettingsToggleItem_toggleIconSpace, false));

            setMidBorder(typedArray.getBoolean(R.styleable.SettingsToggleItem_toggleMidBorder, false));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Hides all separators
     */
    public void hideBorders() {
        View borderTop = findViewById(R.id.borderTop);
        View borderMiddle = findViewById(R.id.borderMiddle);
        View borderBottom = findViewById(R.id.borderBottom);

        borderTop.setVisibility(GONE);
        borderMiddle.setVisibility(GONE);
        borderBottom.setVisibility(GONE);
    }

    /**
     * Gets current subtitle
     */
    public String getSubtitle() {
        CharSequence value = subtitleView.getText();
        return (value != null) ? value.toString() : null;
    }

    /**
     *  Gets current title
     */
    public String getTitle() {
        CharSequence title = titleView.getText();
        return (title != null) ? title.toString() : null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below. Restoring goes through
        // setCheckedSilently and leaves lastChecked alone, so a restored change still counts as
        // active.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setCheckedSilently(savedState.checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped so the view's own state is kept alongside the checked
        // flag.
        Parcelable origin = super.onSaveInstanceState();

        SavedState savedState = new SavedState(origin);
        savedState.checked = switchView.isChecked();
        return savedState;
    }

    /**
     * Toggles the switch and performs a click. Plays the click sound if no OnClickListener
     * handled the click.
     * @return True if there was an assigned OnClickListener.  False otherwise.
     */
    @Override
    public boolean performClick() {
        // The switch is flipped before the click listeners run, so they see the new state. The
        // checked-change listener also fires here.
        boolean checked = !isChecked();
        applyChecked(checked);

        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    /**
     * Sets a new value to the switch and remembers it as the last set state
     */
    public void setChecked(boolean checked) {
        // The baseline is updated before the switch changes, so isActive reports false afterwards.
        // The listener is still notified.
        this.lastChecked = checked;
        applyChecked(checked);
    }

    /**
     * Sets a new value to the switch. If the listener is a {@link MutableCheckListener},
     * it is muted while the value changes.
     */
    public void setCheckedSilently(boolean checked) {
        // Only a MutableCheckListener can be muted. Any other listener is notified as usual.
        if (this.checkListener instanceof MutableCheckListener) {
            MutableCheckListener mutable = (MutableCheckListener) this.checkListener;
            mutable.setMuted(true);
            applyChecked(checked);
            mutable.setMuted(false);
        } else {
            applyChecked(checked);
        }
    }


    /**
     * Sets enabled of elements
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The icon is not disabled, only the texts and the switch.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    /**
     * Sets current icon
     */
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : getHiddenIconVisibility());
    }

    /**
     * Sets whether the icon should be shown or the space reserved, if there is no icon
     */
    public void setIconSpaceReserved(boolean isReserved) {
        if (iconSpaceReserved != isReserved) {
            iconSpaceReserved = isReserved;
            if (!hasIconDrawable()) {
                iconView.setVisibility(getHiddenIconVisibility());
            }
        }
    }

    /**
     * Sets icon tint
     *
     * @param colorStateList color
     */
    public void setIconTint(ColorStateList colorStateList) {
        iconView.setImageTintList(colorStateList);
    }

    /**
     * Chooses between the top border and a mid border (middle or bottom one, depending on the icon)
     *
     * @param isActive Is border active
     */
    public void setMidBorder(boolean isActive) {
        View borderTop = findViewById(R.id.borderTop);
        View borderMiddle = findViewById(R.id.borderMiddle);
        View borderBottom = findViewById(R.id.borderBottom);

        if (isActive) {
            borderTop.setVisibility(GONE);
            boolean hasIcon = hasIconDrawable() || iconSpaceReserved;
            borderMiddle.setVisibility(hasIcon ? VISIBLE : GONE);
            borderBottom.setVisibility(hasIcon ? GONE : VISIBLE);
        } else {
            borderTop.setVisibility(VISIBLE);
            borderMiddle.setVisibility(GONE);
            borderBottom.setVisibility(GONE);
        }
    }

    /**
     * Sets listener
     */
    @SuppressWarnings("ConstantConditions")
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkListener = listener;
        // The listener is kept so setCheckedSilently can mute it. A listener set directly on the
        // switch would bypass that.
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * Shows indicator that some work is going on
     */
    public void setWaitStatus(boolean enabled) {
        // While waiting, the switch is replaced by the progress bar and takes no space.
        progressBar.setVisibility(enabled ? VISIBLE : GONE);
        switchView.setVisibility(enabled ? GONE : VISIBLE);
    }

    public void setSubtitle(String text) {
        subtitleView.setText(text);
        // Null or empty text hides the subtitle with GONE.
        subtitleView.setVisibility(!TextUtils.isEmpty(text) ? VISIBLE : GONE);
    }

    private boolean hasIconDrawable() {
        return iconView.getDrawable() != null;
    }

    /**
     * Returns the visibility value to be used when hiding the icon
     */
    private int getHiddenIconVisibility() {
        return iconSpaceReserved ? View.INVISIBLE : View.GONE;
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Returns the current state, the value that is displayed to the user
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Returns true if the current state differs from the state set on inflation or by
     * {@link #setChecked(boolean)}, otherwise false
     */
    @Override
    public boolean isActive() {
        // True when the user has changed the switch since inflation or the last setChecked. A
        // silent or restored change also counts.
        return lastChecked != isChecked();
    }
}
