package com.zentarix.client.utility

import android.content.Context
import androidx.annotation.StringRes

/** The string [resId] formatted with [formatArgs] and with the app's placeholders filled in. */
fun Context.getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String =
    LocalizedStrings.getFormattedString(this, resId, *formatArgs)
