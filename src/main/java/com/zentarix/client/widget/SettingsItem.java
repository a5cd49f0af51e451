package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ext.TypedArrayExtKt;

import com.zentarix.client.R;

/**
 * Settings row with title, optional subtitle, icon, alt text or progress, end icon and three
 * borders. The layout defaults to R.layout.settings_item.
 */
public class SettingsItem extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private TextView altTextView;
    private ProgressBar progressBar;
    private ImageView endIcon;
    private StatusIndicator altTextHelper;

    private boolean iconSpaceReserved;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultItemStyle);
    }

    public SettingsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The row layout used when the itemLayout attribute gives none. */
    protected int getLayout() {
        return R.layout.settings_item;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem,
                defStyleAttr, defStyleRes);

        try {
            int srcId = typedArray.getResourceId(
                    R.styleable.SettingsItem_itemLayout, getLayout());
            // The layout is inflated before any view is looked up.
            inflate(context, srcId, this);

            titleView = findViewById(R.id.titleView);
            subtitleView = findViewById(R.id.subtitleView);
            iconView = findViewById(R.id.iconView);
            altTextView = findViewById(R.id.altTextView);

            progressBar = findViewById(R.id.progressBar);
            // The progress bar may be absent from a custom layout, so it can be null here;
            // setAltText checks for that.
            altTextHelper = new StatusIndicator(altTextView, progressBar);
            endIcon = findViewById(R.id.endIcon);

            // A missing title attribute gives null, which clears the title text.
            setText(typedArray.getString(R.styleable.SettingsItem_title));
            if (typedArray.hasValue(R.styleable.SettingsItem_titleTint)) {
                ColorStateList tint = TypedArrayExtKt.getColorStateListCompat(typedArray, context, R.styleable.SettingsItem_titleTint);
                titleView.setTextColor(tint);
            }
            titleView.setSingleLine(typedArray.getBoolean(R.styleable.SettingsItem_titleSingleLine, true));

            // This also switches the spacers, so an absent subtitle shows spacerTop and
            // spacerBottom.
            setSubText(typedArray.getString(R.styleable.SettingsItem_subtitle));
            subtitleView.setSingleLine(typedArray.getBoolean(R.styleable.SettingsItem_subtitleSingleLine, true));

            // The icon is set first because setIconSpaceReserved and setMidBorder below both read
            // whether a drawable is present.
            setIcon(TypedArrayExtKt.getDrawableCompat(typedArray, context, R.styleable.SettingsItem_icon));
            if (typedArray.hasValue(R.styleable.SettingsItem_iconTint)) {
                ColorStateList tint = TypedArrayExtKt.getColorStateListCompat(typedArray, context, R.styleable.SettingsItem_iconTint);
                setIconTint(tint);
            }
            // This must come before setMidBorder, which picks the middle border when space is
            // reserved even without an icon.
            setIconSpaceReserved(typedArray.getBoolean(R.styleable.SettingsItem_iconSpaceReserved, false));

            // The border choice is made once here. It is not recomputed when the icon or reserved
            // space changes later, so call setMidBorder again after such changes.
            setMidBorder(typedArray.getBoolean(R.styleable.SettingsItem_midBorder, false));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Spacers are optional; a layout without the given id is ignored.
     */
    private void setSpacerVisible(int viewId, boolean visible) {
        View spacer = findViewById(viewId);
        if (spacer != null) {
            spacer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides all separators
     */
    public void hideBorders() {
        // Unlike the spacers, all three borders must exist in the layout, or this throws.
        View borderTop = findViewById(R.id.borderTop);
        View borderMiddle = findViewById(R.id.borderMiddle);
        View borderBottom = findViewById(R.id.borderBottom);

        borderTop.setVisibility(GONE);
        borderMiddle.setVisibility(GONE);
        borderBottom.setVisibility(GONE);
    }

    /**
     * Gets an instance of {@link StatusIndicator} for altTextView/progress bar of item
     */
    public StatusIndicator getAltTextHelper() {
        return altTextHelper;
    }

    /**
     * Gets the end icon view of item
     */
    public ImageView getEndIcon() {
        return endIcon;
    }

    /**
     * Gets current text
     * @return Text
     */
    public String getText() {
        return titleView.getText().toString();
    }

    /**
     * Sets item text
     * @param text Text
     */
    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Sets the item text's size
     * @param size Size in pixels (as Resources.getDimension gives it)
     */
    public void setTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Sets item text from resources
     * @param text TextRes
     */
    public void setText(int text) {
        // The int is a string resource id, not a number to display.
        setText(getContext().getString(text));
    }

    /**
     * Sets current icon tint
     * @param colorStateList color
     */
    public void setIconTint(ColorStateList colorStateList) {
        iconView.setImageTintList(colorStateList);
    }

    /**
     * Sets item text
     * @param text Text
     */
    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets item alt text
     * @param text The AltText
     */
    public void setAltText(String text) {
        // Showing alt text always hides the progress bar when the layout has one.
        altTextView.setText(text);
        altTextView.setVisibility(VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Sets item alt text from resources
     * @param text The AltText
     */
    public void setAltText(int text) {
        setAltText(getResources().getString(text));
    }

    /**
     * Sets item subtext from resources
     * @param text TextSubRes
     */
    public void setSubText(int text) {
        setSubText(getContext().getString(text));
    }

    /**
     * Sets item subtext
     */
    public void setSubText(String text) {
        subtitleView.setText(text);

        // Null and "" both count as empty. The spacers are shown exactly when the subtitle is
        // hidden.
        boolean visible = !TextUtils.isEmpty(text);
        subtitleView.setVisibility(visible ? VISIBLE : GONE);
        setSpacerVisible(R.id.spacerTop, !visible);
        setSpacerVisible(R.id.spacerBottom, !visible);
    }

    /**
     * Sets icon for settings item
     * @param icon Icon
     */
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        // Without a drawable the icon is either INVISIBLE, keeping its space, or GONE, depending
        // on iconSpaceReserved.
        iconView.setVisibility(icon != null ? VISIBLE : getHiddenIconVisibility());
    }

    /**
     * Sets whether the icon should be shown or the space reserved, if there is no icon
     */
    public void setIconSpaceReserved(boolean isReserved) {
        // A drawable that is present stays visible; only an empty icon slot changes with the
        // reserved flag.
        if (iconSpaceReserved != isReserved) {
            iconSpaceReserved = isReserved;
            if (!hasIconDrawable()) {
                iconView.setVisibility(getHiddenIconVisibility());
            }
        }
    }

    /**
     * Chooses between the top border and a mid border (middle or bottom one, depending on the icon)
     * @param isActive Is border active
     */
    public void setMidBorder(boolean isActive) {
        View borderTop = findViewById(R.id.borderTop);
        View borderMiddle = findViewById(R.id.borderMiddle);
        View borderBottom = findViewById(R.id.borderBottom);

        if (isActive) {
            borderTop.setVisibility(GONE);
            // A reserved but empty icon slot is treated like an icon, so the middle border is
            // used.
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
     * Returns true if there is an icon, otherwise returns false
     * @return True or false
     */
    private boolean hasIconDrawable() {
        return iconView.getDrawable() != null;
    }

    /**
     * Returns the visibility value to be used when hiding the icon
     */
    private int getHiddenIconVisibility() {
        // INVISIBLE keeps the icon's width in the layout, while GONE removes it.
        return iconSpaceReserved ? View.INVISIBLE : View.GONE;
    }
}
