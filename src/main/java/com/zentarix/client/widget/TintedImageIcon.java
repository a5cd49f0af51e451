/*
 * An image view that stacks an optional background drawable under an optional tinted icon. The
 * tint is resolved from theme and style defaults, while the background, icon and any explicit tint
 * come only from the view's own XML attributes. Every change to the background or icon goes
 * through updateDrawables, which rebuilds the whole layer stack and sets it as the image drawable.
 * The view is made clickable as it is built.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.StyleAttrs;
import com.zentarix.client.utility.DrawableUtils;

public class TintedImageIcon extends AppCompatImageView {
    /**
     * Resources.ID_NULL here means no background layer is built.
     */
    private int iconBackgroundRes = Resources.ID_NULL;
    private int iconRes = Resources.ID_NULL;

    /**
     * Null means no tint was found. In that case updateDrawables leaves the icon layer out, even
     * if iconRes is set.
     */
    private ColorStateList iconTint;

    public TintedImageIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing 0 as defStyle lets the tint fall back only to the Zentarix_TintedImageIcon
        // style.
        loadAttributes(context, attrs, 0);
    }

    public TintedImageIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs, int defStyle) {
        setClickable(true);

        {
            // First pass goes through the theme, so the tint can come from defStyle or the
            // Zentarix_TintedImageIcon default style; tiiIconTint is read as the tint.
            final Resources.Theme theme = context.getTheme();
            final TypedArray styledAttributes =
                    theme.obtainStyledAttributes(attrs, StyleAttrs.TINTED_IMAGE_ICON, defStyle, R.style.Zentarix_TintedImageIcon);
            iconTint = styledAttributes.getColorStateList(R.styleable.TintedImageIcon_tiiIconTint);
            styledAttributes.recycle();
        }

        // This pass has no default style, so it sees only values written on this view's XML tag.
        // With null attrs, the fields keep their ID_NULL defaults.
        final TypedArray localAttrs = attrs == null ? null : context.obtainStyledAttributes(attrs, StyleAttrs.TINTED_IMAGE_ICON);

        if (localAttrs != null) {
            iconBackgroundRes = localAttrs.getResourceId(R.styleable.TintedImageIcon_tiiIconBackground, Resources.ID_NULL);
            iconRes = localAttrs.getResourceId(R.styleable.TintedImageIcon_tiiIcon, Resources.ID_NULL);
            {
                final ColorStateList tint = localAttrs.getColorStateList(R.styleable.TintedImageIcon_tiiIconTint);
                // An absent local tint keeps the themed tint from the first pass instead of
                // clearing it.
                if (tint != null) {
                    iconTint = tint;
                }
            }
            localAttrs.recycle();
        }

        // This runs once at the end, so the first drawable uses the final merged values.
        updateDrawables();
    }

    private void updateDrawables() {
        final Context context = getContext();

        final Drawable background = iconBackgroundRes == Resources.ID_NULL ? null
                : ContextCompat.getDrawable(context, iconBackgroundRes);
        final Drawable foreground = iconTint == null ? null
                : DrawableUtils.getTintedDrawable(context, iconRes, iconTint);
        // n counts the present layers, from 0 to 2. For example, with a background and no tint, n
        // is 1 and the LayerDrawable holds only the background.
        final int n = 0 + (background == null ? 0 : 1) + (foreground == null ? 0 : 1);

        if (n == 0) {
            setImageDrawable(null);
        } else {
            // The array is sized exactly to n, so it has no null slots. The background takes index
            // 0 and is drawn beneath the icon when both are present.
            final Drawable[] layers = new Drawable[n];

            int index = 0;

            if (background != null) {
                layers[index++] = background;
            }
            if (foreground != null) {
                layers[index++] = foreground;
            }

            setImageDrawable(new LayerDrawable(layers));
        }
    }

    /**
     * Replacing the icon rebuilds both layers and reloads the background drawable too.
     */
    public void setIcon(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        updateDrawables();
    }

    public void setIconBackground(@DrawableRes int iconBackgroundRes) {
        this.iconBackgroundRes = iconBackgroundRes;
        updateDrawables();
    }
}
