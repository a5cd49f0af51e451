/*
 * Turns a network error into user-facing text: password vulnerability errors get their own
 * message, and every other error, including null, gets the default message.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError

class NetworkErrorMapper(private val context: Context) {

    fun getErrorMessage(error: NetworkError?): String =
        when (error) {
            is PasswordVulnerabilityError -> NetworkErrorMessage.getMessage(error, context = context)
            else -> NetworkErrorMessage.getDefaultMessage(error, context)
        }
}
