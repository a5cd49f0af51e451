/*
 * Gives each failure of the two-factor sign-in its own subclass of a sealed base, so a caller can
 * branch on them with an exhaustive when. Every subclass keeps the HTTP code, code name and
 * message of GenericError. Only the too-many-attempts case adds its own data: a wait in seconds.
 */
package com.zentarix.sdk.network.data.error

/**
 * Errors of the two-factor sign-in.
 */
sealed class TwoFaError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage) {

    class ChallengeNotFoundError(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class ChallengeExpiredError(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class TwoFactorNotFound(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class TooFrequentCodeRequest(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class TwoFactorMethodNotSelected(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class InvalidCode(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    class NoAttemptsLeft(httpCode: Int, codeName: String, originMessage: String) :
        TwoFaError(httpCode, codeName, originMessage)

    /** Too many sign-in attempts; the next one is allowed after [retryIn] seconds. */
    class TooManyLoginAttemptsError(
        httpCode: Int,
        codeName: String,
        originMessage: String,
        val retryIn: Double,
    ) : TwoFaError(httpCode, codeName, originMessage) {
        /**
         * retryIn is in seconds and may have a fraction, so 2.5 gives 2500 ms; toLong drops any
         * part of a millisecond.
         */
        val retryInMillis: Long get() = (retryIn * 1000).toLong()
    }
}
