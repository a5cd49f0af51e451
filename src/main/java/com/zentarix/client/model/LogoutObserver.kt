/*
 * Watches network call status changes and, when a refresh-token request completes while an access
 * token exists, builds a map of attributes about that refresh. The map holds the token's age
 * bucket, its refresh token, the path and host of the last prepared call, any HTTP error code,
 * and, on success, the delay since the previous refresh. It also stores the refresh time in
 * UserDataCache. The refresh branch runs before the prepared-call branch, so the recorded call
 * always comes from an earlier event.
 */
package com.zentarix.client.model

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.utils.NetworkCallUtils
import com.zentarix.sdk.network.utils.path
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

class LogoutObserver : CallStatusListener<Any>, KoinComponent {

    /**
     * The most recent call seen in PREPARED status that is not an access-token request; read only
     * to fill in the last call's path and host.
     */
    private var lastPreparedCall: NetworkCall<Any>? = null

    private val userDataCache: UserDataCache by inject()

    /**
     * Integer division truncates to whole days, so 36 hours gives 1 and "1 to 5 days". The
     * branches are checked in order, so 5 lands in "1 to 5 days" and 15 in "5 to 15 days".
     */
    private fun elapsedDaysFormatted(fromMillis: Long): String {
        val julyTime = System.currentTimeMillis()
        val elapsedDays = ((julyTime - fromMillis) / TimeUnit.DAYS.toMillis(1)).toInt()
        return when {
            elapsedDays == 0 -> "less then day"
            elapsedDays in 1..5 -> "1 to 5 days"
            elapsedDays in 5..15 -> "5 to 15 days"
            elapsedDays in 15..30 -> "15 to 30 days"
            elapsedDays in 30..60 -> "30 to 60 days"
            else -> "60+ days"
        }
    }

    override fun onChanged(
        networkCall: NetworkCall<Any>?,
        status: CallStatusListener.CallStatus,
        result: Any?,
        error: NetworkError?,
    ) {
        // The token is fetched on every status change; without one, the refresh branch is skipped
        // entirely.
        val accessToken = createZentarixNetworkSdk(this).accessToken
        if (status.isCompleted && networkCall != null && NetworkCallUtils.isRefreshTokenRequest(networkCall) && accessToken != null) {
            // Captured once, so the reported delay and the stored timestamp use the same instant.
            val currentMillis = System.currentTimeMillis()
            val lastRequest = lastPreparedCall?.request()
            val logAttributes =
                mutableMapOf(
                    "token_lifetime" to getLifeTime(accessToken),
                    "refresh_token" to accessToken.refreshToken,
                    "last_call_path" to lastRequest?.url?.path(),
                    "last_call_host" to lastRequest?.url?.host,
                )
            if (error != null) {
                logAttributes += "error_code" to error.httpCode.toString()
            }
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                val lastUpdateTime: Long = userDataCache.lastTokenRefreshMillis
                logAttributes += "sequent_call_delay_seconds" to
                        TimeUnit.MILLISECONDS.toSeconds(currentMillis - lastUpdateTime).toString()
                logAttributes += "sequent_call_delay_days" to elapsedDaysFormatted(lastUpdateTime)
            }
            // Updated on every completed refresh, failed or not, so the next success measures from
            // this attempt.
            userDataCache.lastTokenRefreshMillis = currentMillis
        }

        if (status == CallStatusListener.CallStatus.PREPARED && networkCall != null && !NetworkCallUtils.isAccessTokenRequest(networkCall)) {
            lastPreparedCall = networkCall
        }
    }

    private fun getLifeTime(accessToken: AccessToken): String {
        // A missing createdAt falls back to 0, so the age is counted from the epoch and yields
        // "60+ days".
        return elapsedDaysFormatted(accessToken.createdAt?.time ?: 0L)
    }
}
