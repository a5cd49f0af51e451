/*
 * Decides what happens when a network call finishes: pass the result on, refresh the access token
 * and retry, or retry with one try fewer. A completed status goes through one ordered `when`, and
 * the first branch that matches wins. Known typed errors and 4xx codes are passed on at once, and
 * auth errors may lead to one token refresh. Other failures use the retry budget. The constructor
 * values `triedUpdateAccessToken` and `triesLeft` describe the current attempt. Each retry gives
 * `networkCall.retry` the values for the next attempt.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.AlreadyExistsError
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.error.OperationRestrictedError
import com.zentarix.sdk.network.data.error.OtpError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.data.error.UsersExistsError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.FAILED
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.SUCCEEDED
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger

/**
 * One handler covers one attempt: `triedUpdateAccessToken` records whether a token refresh already
 * happened in this chain of retries, and `triesLeft` starts at the SDK's `maxRetriesAllowed`.
 */
internal class NetworkCallHandler<T>(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val networkCall: NetworkCall<T>,
    private val log: Logger,
    private val triedUpdateAccessToken: Boolean = false,
    private val triesLeft: Int = zentarixNetworkSdk.maxRetriesAllowed,
) : CallStatusListener<T> {

    /**
     * Each log line starts with the call and its request URL, so lines from retries of the same
     * call can be matched up.
     */
    private fun logCall(s: String) = log.log("$networkCall::${networkCall.request().url}; $s")
    /**
     * Passes the outcome to the call's own `postStatus`; every terminal branch below ends here.
     */
    private fun proceed(
        status: CallStatus,
        value: T?,
        error: NetworkError?,
    ) = networkCall.postStatus(status, value, error)

    /**
     * On a successful refresh the retry gets `true` for the refresh flag, so a later auth error is
     * not refreshed again, and the retry budget resets to `maxRetriesAllowed`. For example, with
     * `triesLeft` at 1 the next attempt still gets the full budget. A failed refresh posts FAILED
     * with the original auth error rather than a refresh error.
     */
    private fun updateAccessTokenAndRetry(error: NetworkError) {
        logCall("update access token - after actual request, on auth error")
        zentarixNetworkSdk.runWithFreshAccessToken(true) { _, _, success ->
            if (success) {
                logCall("retry after successful access token refresh")
                networkCall.retry(true, zentarixNetworkSdk.maxRetriesAllowed)
            } else {
                logCall("proceed with refresh-status FAILED")
                networkCall.postStatus(FAILED, null, error)
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatus,
        value: T?,
        error: NetworkError?,
    ) {
        // Statuses that are not completed are ignored, and nothing is posted for them.
        if (status.isCompleted) {
            // Branch order matters: typed errors are checked before the auth handling and the 4xx
            // range. A `NotFoundError` is passed on here even when its HTTP code would also match
            // the 4xx branch.
            when {
                status == SUCCEEDED -> {
                    logCall("proceed with status: $status")
                    proceed(status, value, error)
                }

                // Here the status is completed but not SUCCEEDED, so it is passed on with the
                // error and no retry.
                error is NotFoundError -> {
                    logCall("proceed with status: FAILED, not found")
                    proceed(status, value, error)
                }

                error is AlreadyExistsError -> {
                    logCall("proceed with status: FAILED, already exists")
                    proceed(status, value, error)
                }

                error is PasswordVulnerabilityError -> {
                    logCall("proceed with status: FAILED, bad password")
                    proceed(status, value, error)
                }

                error is OperationRestrictedError -> {
                    logCall("proceed with status: FAILED, operation restricted")
                    proceed(status, value, error)
                }

                error is UsersExistsError -> {
                    logCall("proceed with status: FAILED, user already exists")
                    proceed(status, value, error)
                }

                error is OtpError -> {
                    logCall("otp call fail")
                    proceed(status, value, error)
                }
                error is SecondAuthFactorRequired -> {
                    logCall("2fa required")
                    proceed(status, value, error)
                }

                error is TwoFaError -> {
                    logCall("2fa error")
                    proceed(status, value, error)
                }


                // A deactivated account is passed on before any refresh, because a new token would
                // not help.
                error is AuthError && error.isAccountDeactivated -> {
                    logCall("account deactivated, ot token revoked")
                    proceed(status, value, error)
                }

                // An auth error on a call that needs no auth, or with no call at all, gets no
                // refresh attempt.
                error is AuthError && (call == null || !call.isAuthRequired) -> {
                    logCall("proceed with status: FAILED, !!auth request on non-auth request")
                    proceed(status, value, error)
                }

                error is AuthError -> {
                    // When tokens are already refreshed before each request, an auth error here is
                    // unexpected, so the call is told about it. The refresh decision below still
                    // runs.
                    if (zentarixNetworkSdk.updateAccessTokenBeforeRequest) {
                        logCall("unexpected access token update: by fact, BeforeRequest=true")
                        call?.postUnexpectedAccessTokenUpdate(error)
                    }

                    // A refresh happens at most once per chain of retries; after one refresh,
                    // `triedUpdateAccessToken` is true and a second auth error is passed on.
                    if (zentarixNetworkSdk.updateAccessTokenOnAuthError && !triedUpdateAccessToken) {
                        logCall("got status: $status, try refresh access token")
                        logCall("refreshAccessToken authError: $error")
                        updateAccessTokenAndRetry(error)
                    } else {
                        logCall("proceed with status: FAILED; !!triedUpdateAccessToken=$triedUpdateAccessToken")
                        proceed(status, value, error)
                    }
                }

                // Other client errors are not retried. An error with no HTTP code, or no error at
                // all, falls through to the retry branches.
                error?.httpCode != null && error.httpCode in 400..499 -> {
                    logCall("proceed with status: FAILED, HTTP code is ${error.httpCode}")
                    proceed(status, value, error)
                }

                // The retry gets a count one lower: with `triesLeft` at 3 it retries with 2, and a
                // handler holding 0 goes to the `else` branch and posts the failure.
                triesLeft > 0 -> {
                    logCall("retry after status: $status, triesLeft: $triesLeft")
                    networkCall.retry(triedUpdateAccessToken, triesLeft - 1)
                }

                else -> {
                    logCall("proceed with status: FAILED, no more triesLeft: $triesLeft")
                    proceed(status, value, error)
                }
            }
        }
    }
}
