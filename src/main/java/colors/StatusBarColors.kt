package colors

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.material.color.MaterialColors

/**
 * Colours by id for views and status/navigation bars. The id may be a theme attribute (resolved
 * in the context's theme, as MaterialColors does) or a colour resource (read directly).
 */
object StatusBarColors {
    private fun isColorResource(context: Context, id: Int): Boolean =
        runCatching { context.resources.getResourceTypeName(id) == "color" }.getOrDefault(false)

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, id: Int, errorTag: String): Int =
        if (isColorResource(context, id)) ContextCompat.getColor(context, id) else MaterialColors.getColor(context, id, errorTag)

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, id: Int, @ColorInt defaultValue: Int): Int =
        if (isColorResource(context, id)) ContextCompat.getColor(context, id) else MaterialColors.getColor(context, id, defaultValue)

    @JvmStatic
    @ColorInt
    fun getColor(view: View, id: Int): Int =
        if (isColorResource(view.context, id)) ContextCompat.getColor(view.context, id) else MaterialColors.getColor(view, id)

    @JvmStatic
    @ColorInt
    fun getColor(view: View, id: Int, @ColorInt defaultValue: Int): Int = getColor(view.context, id, defaultValue)

    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, id: Int, errorTag: String): Int = getColor(context, id, errorTag)

    @JvmStatic
    @ColorInt
    fun resolveColor(view: View, id: Int): Int = getColor(view, id)

    /** Mixes two colours: ratio 0 gives the first, 1 the second. */
    @JvmStatic
    @ColorInt
    fun blendColors(@ColorInt first: Int, @ColorInt second: Int, ratio: Float): Int = ColorUtils.blendARGB(first, second, ratio)

    @JvmStatic
    fun isLight(@ColorInt color: Int): Boolean = MaterialColors.isColorLight(color)
}
