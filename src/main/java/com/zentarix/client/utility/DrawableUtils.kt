package com.zentarix.client.utility

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.zentarix.client.MenuIds
import com.zentarix.client.R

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
                    MenuIds.tintedImageColor,
                    "Preview"
                )
            )
        }
    }
}

fun ImageView.setTintedImage(@DrawableRes resId: Int) {
    setImageDrawable(context.loadTintedDrawable(resId))
}

/** Shows the drawable [resId] in [view], loaded through AppCompat so vector drawables work too. */
fun setDrawableResource(view: ImageView, @DrawableRes resId: Int) {
    view.setImageDrawable(AppCompatResources.getDrawable(view.context, resId))
}

/** The drawable helpers of the older Java screens and the start screen. */
object DrawableUtils {

    /** Lets the views of the screens that follow load vector drawables from their resources. */
    @JvmStatic
    fun init(context: Context) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /** The drawable [resId] tinted with the colour [color]; null when it can't be loaded. */
    @JvmStatic
    fun getColoredDrawable(context: Context, @DrawableRes resId: Int, @ColorInt color: Int): Drawable? =
        AppCompatResources.getDrawable(context, resId)?.let { DrawableCompat.wrap(it).mutate().apply { setTint(color) } }

    /** The drawable [resId] tinted with the colour resource [colorRes]. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes resId: Int, @ColorRes colorRes: Int): Drawable? =
        getColoredDrawable(context, resId, ContextCompat.getColor(context, colorRes))

    /** The drawable [resId] tinted with the colour state list [tint], so its colour follows the view's state. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes resId: Int, tint: ColorStateList): Drawable? =
        AppCompatResources.getDrawable(context, resId)?.let { DrawableCompat.wrap(it).mutate().apply { setTintList(tint) } }

    /**
     * Marks the wizard's progress on its paginator: the dots (the layout's children) up to [step]
     * (1-based) are activated and the dot of [step] is selected; [count] is the number of steps.
     */
    @JvmStatic
    fun setPaginatorStep(paginator: ViewGroup?, step: Int, count: Int) {
        paginator ?: return
        for (index in 0 until minOf(count, paginator.childCount)) {
            val dot = paginator.getChildAt(index)
            dot.isActivated = index < step
            dot.isSelected = index == step - 1
        }
    }

    /** A wizard step's "next" text button: in the theme's accent colour. */
    @JvmStatic
    fun styleButton(context: Context, button: TextView) {
        button.setTextColor(MaterialColors.getColor(context, R.attr.colorAccent, button.currentTextColor))
    }
}
