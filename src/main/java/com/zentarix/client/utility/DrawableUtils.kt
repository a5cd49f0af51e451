package com.zentarix.client.utility

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import com.zentarix.client.MenuIds

/**
 * Returns null when no drawable is loaded. mutate() confines the tint to this instance instead of
 * other users of the same resource.
 */
fun Context.loadTintedDrawable(@DrawableRes resId: Int): Drawable? {
    return d.a_2.b(this, resId)?.let {
        DrawableCompat.wrap(it).mutate().apply {
            setTint(
                m4.a_2.c(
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
