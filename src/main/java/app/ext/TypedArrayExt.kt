package app.ext

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.StyleableRes
import androidx.appcompat.content.res.AppCompatResources

/**
 * Gets a color from [TypedArray]; string values are resolved as a color state list
 * and its default color is used.
 */
fun TypedArray.getColorOrDefault(context: Context, index: Int, defValue: Int): Int {
    // Only string values, such as a state-list reference, take the state-list path; a null there
    // falls back to getColor.
    return if (getType(index) == TypedValue.TYPE_STRING) {
        getColorStateListCompat(context, index)?.defaultColor
    } else {
        null
    } ?: getColor(index, defValue)
}


/**
 * Gets a [ColorStateList] from [TypedArray] allowing both color literals
 * and @color hex colors.
 *
 * @param context Context to resolve compat colors.
 */
fun TypedArray.getColorStateListCompat(context: Context, @StyleableRes index: Int): ColorStateList? {
    if (hasValue(index)) {
        // 0 means the value is not a resource reference.
        val resourceId = getResourceId(index, 0)
        if (resourceId != 0) {
            val colorStateList = AppCompatResources.getColorStateList(context, resourceId)
            if (colorStateList != null) {
                return colorStateList
            }
        }
    }
    // Used for literal colors or when AppCompatResources.getColorStateList returns null.
    return getColorStateList(index)
}

/**
 * Requires a [ColorStateList] from [TypedArray] allowing both color literals
 * and @color/@drawable hex colors.
 *
 * @param context Context to resolve compat color state lists.
 */
fun TypedArray.requireColorStateList(context: Context, @StyleableRes index: Int): ColorStateList {
    // Checked first, so a missing attribute fails with IllegalArgumentException while an unusable
    // value fails with IllegalStateException.
    requireValue(index)
    return getColorStateListCompat(context, index)
        ?: error("Attribute value was not a color or color state list.")
}

/**
 * Gets a [Drawable] from [TypedArray] allowing both color literals
 * and @color/@drawable hex colors.
 *
 * @param context Context to resolve compat drawables.
 */
fun TypedArray.getDrawableCompat(context: Context, @StyleableRes index: Int): Drawable? {
    // Values with no resource id, such as color literals, go to the platform getDrawable.
    return if (hasValue(index) && getResourceId(index, 0) != 0) {
        AppCompatResources.getDrawable(context, getResourceId(index, 0))
    } else {
        getDrawable(index)
    }
}

/**
 * Throws IllegalArgumentException when the attribute is absent.
 */
private fun TypedArray.requireValue(@StyleableRes index: Int) {
    require(hasValue(index)) { "Attribute not defined in set." }
}
