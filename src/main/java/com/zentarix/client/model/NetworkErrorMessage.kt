/*
 * Turns a NetworkError into user-facing text through LocalizedStrings. The order of the type
 * checks decides the message. A null error fails every type check and the `httpCode == 0` test, so
 * it reaches the fallback with -1 as the code.
 */
package com.zentarix.client.model

import android.content.Context
import androidx.annotation.StringRes
import com.zentarix.client.R
import com.zentarix.client.utility.LocalizedStrings
import com.zentarix.sdk.network.data.error.AccessDeniedError
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError

object NetworkErrorMessage {
    @JvmStatic
    fun getDefaultMessage(error: NetworkError?, context: Context): String {
        return when {
            // An HTTP code of 0 counts as no connection whatever the error type, and it is checked
            // before AuthError, so an AuthError with code 0 gets the no-internet text.
            error is ExceptionError || error?.httpCode == 0 ->
                LocalizedStrings.getString(R.string.errNoInternetDefault, context)
            error is AuthError ->
                LocalizedStrings.getString(R.string.errMsgRelogin, context)
            else ->
                LocalizedStrings.getFormattedString(context, R.string.error_other, error?.httpCode ?: -1)
        }
    }

    @JvmStatic
    fun getMessage(error: NetworkError?, @StringRes defaultMessage: Int, context: Context): String {
        return when {
            // Checked first, so a password vulnerability error takes priority over the
            // connectivity and auth branches.
            error is PasswordVulnerabilityError ->
                LocalizedStrings.getString(R.string.errPasswordIsWeakBody, context)
            error is ExceptionError || error?.httpCode == 0 ->
                LocalizedStrings.getString(R.string.errNoInternetDefault, context)
            error is AuthError ->
                LocalizedStrings.getString(R.string.errMsgRelogin, context)
            else -> LocalizedStrings.getFormattedString(context, defaultMessage, error?.httpCode ?: -1)
        }
    }

    /**
     * Differs from getDefaultMessage only in that it also recognises PasswordVulnerabilityError.
     */
    @JvmStatic
    fun getMessage(e: NetworkError?, context: Context): String {
        return getMessage(e, R.string.error_other, context)
    }

    @JvmStatic
    fun getMessageForCalendar(error: NetworkError, context: Context): String {
        // Requires a non-null error and inserts no code; only AccessDeniedError and NotFoundError
        // get their own calendar texts.
        return LocalizedStrings.getString(when (error) {
            is AccessDeniedError -> R.string.error_not_available_timemachine_calendar
            is NotFoundError -> R.string.error_not_exist_timemachine_calendar
            else -> R.string.error_network_calendar
        }, context)
    }
}
