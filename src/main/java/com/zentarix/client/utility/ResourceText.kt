package com.zentarix.client.utility

import android.content.Context
import androidx.core.text.HtmlCompat

/**
 * Text from the app's resources for a given context, with the {{FIELD}} placeholders filled from
 * BuildConfig ([LocalizedStrings]): plain strings, formatted strings, plurals, string arrays, and
 * styled (HTML-marked) text.
 */
object ResourceText {

    @JvmStatic
    fun get(resId: Int, context: Context): String = LocalizedStrings.getString(resId, context)

    @JvmStatic
    fun get(context: Context, resId: Int): String = LocalizedStrings.getString(resId, context)

    @JvmStatic
    fun getString(resId: Int, context: Context): String = LocalizedStrings.getString(resId, context)

    /** The resource's text with its styling spans kept. */
    @JvmStatic
    fun getText(resId: Int, context: Context): CharSequence = LocalizedStrings.getText(resId, context)

    @JvmStatic
    fun format(context: Context, resId: Int, vararg args: Any?): String =
        LocalizedStrings.getFormattedString(context, resId, *args)

    /** A text already read from the resources, its placeholders filled. */
    @JvmStatic
    fun format(text: CharSequence): CharSequence = LocalizedStrings.applyPlaceholders(text)

    @JvmStatic
    fun formatString(context: Context, resId: Int, vararg args: Any?): String =
        LocalizedStrings.getFormattedString(context, resId, *args)

    /** The formatted string, with its HTML markup turned into styling. */
    @JvmStatic
    fun getFormattedText(context: Context, resId: Int, vararg args: Any?): CharSequence =
        styled(LocalizedStrings.getFormattedString(context, resId, *args))

    @JvmStatic
    fun quantity(context: Context, pluralsId: Int, quantity: Int, vararg args: Any?): String =
        LocalizedStrings.getPluralString(context, pluralsId, quantity, *args)

    @JvmStatic
    fun getStringArray(context: Context, arrayId: Int): Array<String> =
        LocalizedStrings.getStringArray(context, arrayId)

    /** Text whose HTML markup (bold, links, line breaks) is turned into styling. */
    @JvmStatic
    fun styled(text: CharSequence): CharSequence =
        HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
