package com.zentarix.client.utility

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.color.MaterialColors
import com.zentarix.client.MenuIds

/**
 * Returns null when no drawable is loaded. mutate() confines the tint to this instance instead of
 * other users of the same resource.
 */
fun Context.loadTintedDrawable(@DrawableRes resId: Int): Drawable? {
    return AppCompatResources.getDrawable(this, resId)?.let {
        DrawableCompat.wrap(it).mutate().apply {
            setTint(
                MaterialColors.getColor(
                    this@loadTintedDrawable,
                    MenuIds.menuIdQ,
                    "Preview"
                )
            )
        }
    }
}

fun ImageView.setTintedImage(@DrawableRes resId: Int) {
    setImageDrawable(context.loadTintedDrawable(resId))
}
