/*
 * Gives the context's primary locale: first of the locale list from Android N, else the
 * configuration locale.
 */
package com.zentarix.client.utility

import android.content.Context
import android.os.Build
import java.util.Locale

fun Context.applicationLocale(): Locale = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> resources.configuration.locales.get(0)
    else -> resources.configuration.locale
}
