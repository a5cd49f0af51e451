/*
 * Turns failed API responses into typed NetworkError exceptions. fromErrorBody parses a raw JSON
 * error body, and fromBaseError then picks a subclass from three lookup tables: one keyed by HTTP
 * status, one by error code name and one by numeric error code. Which tables are consulted depends
 * on the runtime type of the parsed ApiBaseError. Each table maps a key to a constructor lambda
 * taking (httpCode, codeName, originMessage), so adding a mapping needs only a new entry. The base
 * class builds the user-facing message and toString from domain, httpCode and codeName.
 */
package com.zentarix.sdk.network.data.error

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.zentarix.sdk.network.data.common.ApiBaseError
import com.zentarix.sdk.network.data.v5.Api5Error
import com.zentarix.sdk.network.data.v5.auth.Api5AuthError
import com.zentarix.sdk.network.service.v4.Api4Error
import java.net.HttpURLConnection

/**
 * Specifies common properties of all networking errors.
 *
 * [httpCode], [codeName] and [originMessage] provide information about error properties received either
 * in JSON error body or HTTP status code.
 * */
abstract class NetworkError(cause: Throwable? = null) : Exception(cause) {
    /**
     * The tables are read-only maps built once with the companion. Some keys are aliases for the
     * same class: SIGN_UP_REQUIRED and SIGNUP_REQUIRED both give SignUpRequiredOtpError, and
     * GRANTEE_LIMIT_EXCEEDED and LIMIT_EXCEEDED both give LimitExceededError.
     */
    companion object {
        /**
         * Public, so code outside this class can refer to it; its value equals
         * PRE_CALL_ERROR_BASE.
         */
        const val UNINITIALISED_SERVICE_ERROR = -1000

        private const val PRE_CALL_ERROR_BASE = -1000

        /**
         * Compared with Api5AuthError.reason in fromBaseError to choose TooManyLoginAttemptsError
         * over a plain AuthError.
         */
        private const val ERROR_REASON_FOR_LOGIN_LIMIT_EXCEED = "TOO_MANY_LOG_IN_ATTEMPTS"

        // http code to error constructor
        private val httpCodeToError: Map<Int, (Int, String, String) -> NetworkError> = mapOf(
            HttpURLConnection.HTTP_FORBIDDEN to { httpCode, codeName, originMessage ->
                AccessDeniedError(httpCode, codeName, originMessage)
            },
            HttpURLConnection.HTTP_NOT_FOUND to { httpCode, codeName, originMessage ->
                NotFoundError(httpCode, codeName, originMessage)
            },
            HttpURLConnection.HTTP_UNAUTHORIZED to { httpCode, codeName, originMessage ->
                AuthError(httpCode, codeName, originMessage)
            }
        )

        // error code name to error constructor
        private val errorCodeToError: Map<String, (Int, String, String) -> NetworkError> = mapOf(
            "OPERATION_RESTRICTED" to { httpCode, codeName, originMessage ->
                OperationRestrictedError(httpCode, codeName, originMessage)
            },
            "SIGN_UP_REQUIRED" to { httpCode, codeName, originMessage ->
                SignUpRequiredOtpError(httpCode, codeName, originMessage)
            },
            "SIGNUP_REQUIRED" to { httpCode, codeName, originMessage ->
                SignUpRequiredOtpError(httpCode, codeName, originMessage)
            },
            "USER_NOT_FOUND" to { httpCode, codeName, originMessage ->
                UserNotFoundError(httpCode, codeName, originMessage)
            },
            "OTP_MISMATCH" to { httpCode, codeName, originMessage ->
                WrongOtpError(httpCode, codeName, originMessage)
            },
            "PROVIDER_ERROR" to { httpCode, codeName, originMessage ->
                ProviderOtpError(httpCode, codeName, originMessage)
            },
            "USER_EXISTS" to { httpCode, codeName, originMessage ->
                UsersExistsError(httpCode, codeName, originMessage)
            },
            "FEATURE_NOT_SUPPORTED" to { httpCode, codeName, originMessage ->
                FeatureNotSupportedError(httpCode, codeName, originMessage)
            },
            "INACTIVE_SERVICE" to { httpCode, codeName, originMessage ->
                InactiveServiceError(httpCode, codeName, originMessage)
            },
            "GRANTEE_LIMIT_EXCEEDED" to { httpCode, codeName, originMessage ->
                LimitExceededError(httpCode, codeName, originMessage)
            },
            "LIMIT_EXCEEDED" to { httpCode, codeName, originMessage ->
                LimitExceededError(httpCode, codeName, originMessage)
            },
            "OTP_LOCKED" to { httpCode, codeName, originMessage ->
                OtpLockedError(httpCode, codeName, originMessage)
            },
            "SAME_ACCOUNT" to { httpCode, codeName, originMessage ->
                RecursiveGrantingError(httpCode, codeName, originMessage)
            },
            "EMPTY_INTERVAL" to { httpCode, codeName, originMessage ->
                EmptyIntervalError(httpCode, codeName, originMessage)
            },
            "RECORD_ALREADY_EXISTS" to { httpCode, codeName, originMessage ->
                RecordAlreadyExistsError(httpCode, codeName, originMessage)
            },
            "RECORD_QUOTA_EXHAUSTED" to { httpCode, codeName, originMessage ->
                RecordQuotaExhausted(httpCode, codeName, originMessage)
            },
            "CHALLENGE_NOT_FOUND" to { httpCode, codeName, originMessage ->
                TwoFaError.ChallengeNotFoundError(httpCode, codeName, originMessage)
            },
            "CHALLENGE_EXPIRED" to { httpCode, codeName, originMessage ->
                TwoFaError.ChallengeExpiredError(httpCode, codeName, originMessage)
            },
            "TWO_FACTOR_METHOD_NOT_FOUND" to { httpCode, codeName, originMessage ->
                TwoFaError.TwoFactorNotFound(httpCode, codeName, originMessage)
            },
            "TOO_FREQUENT" to { httpCode, codeName, originMessage ->
                TwoFaError.TooFrequentCodeRequest(httpCode, codeName, originMessage)
            },
            "TWO_FACTOR_METHOD_NOT_SELECTED" to { httpCode, codeName, originMessage ->
                TwoFaError.TwoFactorMethodNotSelected(httpCode, codeName, originMessage)
            },
            "INVALID_CODE" to { httpCode, codeName, originMessage ->
                TwoFaError.InvalidCode(httpCode, codeName, originMessage)
            },
            "NO_ATTEMPTS_LEFT" to { httpCode, codeName, originMessage ->
                TwoFaError.NoAttemptsLeft(httpCode, codeName, originMessage)
            },
            "UNRECOGNIZED_FORMAT" to { httpCode, codeName, originMessage ->
                DeviceModelsError.UnrecognizedFormat(httpCode, codeName, originMessage)
            },
            "UNSUPPORTED_DEVICE" to { httpCode, codeName, originMessage ->
                DeviceModelsError.UnsupportedDevice(httpCode, codeName, originMessage)
            },
            "VULNERABLE_PASSWORD" to { httpCode, codeName, originMessage ->
                PasswordVulnerabilityError(httpCode, codeName, originMessage)
            },
            "MALFORMED_SCHEDULE" to { httpCode, codeName, originMessage ->
                MalformedScheduleError(httpCode, codeName, originMessage)
            },
            "VENDOR_NOT_FOUND" to { httpCode, codeName, originMessage ->
                VendorNotFoundError(httpCode, codeName, originMessage)
            },
            "DEVICE_NOT_ALLOWED" to { httpCode, codeName, originMessage ->
                DeviceNotAllowedError(httpCode, codeName, originMessage)
            },
            "SERVER_OFFLINE" to { httpCode, codeName, originMessage ->
                ServerOfflineError(httpCode, codeName, originMessage)
            },
            "BAD_REQUEST" to { httpCode, codeName, originMessage ->
                if (originMessage.contains("Invalid mobile number:")) {
                    // Only BAD_REQUEST bodies whose message contains the exact, case-sensitive
                    // text "Invalid mobile number:" (colon included) become
                    // WrongPhoneNumberOtpError.
                    WrongPhoneNumberOtpError(httpCode, codeName, originMessage)
                } else {
                    // Any other BAD_REQUEST message falls back to GenericError, the same result as
                    // an unmapped code name.
                    GenericError(httpCode, codeName, originMessage)
                }
            }
        )

        // error code number to error constructor
        private val codeNumberToError: Map<Int, (Int, String, String) -> NetworkError> = mapOf(
            10004 to { httpCode, codeName, originMessage ->
                NotFoundError(httpCode, codeName, originMessage)
            },
            10005 to { httpCode, codeName, originMessage ->
                AlreadyExistsError(httpCode, codeName, originMessage)
            },
            10008 to { httpCode, codeName, originMessage ->
                RecursiveGrantingError(httpCode, codeName, originMessage)
            },
            20001 to { httpCode, codeName, originMessage ->
                OperationRestrictedError(httpCode, codeName, originMessage)
            },
            20003 to { httpCode, codeName, originMessage ->
                LimitExceededError(httpCode, codeName, originMessage)
            },
            10020 to { httpCode, codeName, originMessage ->
                InactiveServiceError(httpCode, codeName, originMessage)
            }
        )

        /**
         * Entry point for a raw response body: it parses the JSON, then hands the typed base error
         * to fromBaseError.
         */
        @Suppress("LongMethod")
        internal fun fromErrorBody(jsonString: String, httpCode: Int): NetworkError {
            // A body that is not valid JSON does not throw. It yields JsonMalformedError carrying
            // the raw text, so callers always get a NetworkError. Only JsonSyntaxException is
            // caught here; other exceptions propagate.
            val jsonElement: JsonElement = try {
                JsonParser().parse(jsonString)
            } catch (e: JsonSyntaxException) {
                return JsonMalformedError(httpCode, jsonString)
            }

            // ApiBaseError.fromJson decides the runtime subtype, and that subtype selects the
            // branch taken in fromBaseError.
            return fromBaseError(httpCode, ApiBaseError.fromJson(jsonElement))
        }

        internal fun fromBaseError(httpCode: Int, baseError: ApiBaseError): NetworkError {
            // codeName is used unchanged as the key into errorCodeToError, so the lookup is exact
            // and case-sensitive.
            val codeName = baseError.code
            // A null server message becomes "unknown", so every constructed error receives a
            // non-null originMessage.
            val originMessage = baseError.message ?: "unknown"

            // This check runs before the type dispatch. Any base error that reports itself as an
            // auth error becomes AuthError, even an Api5AuthError whose reason would otherwise
            // select SecondAuthFactorRequired.
            if (baseError.isAuthError()) {
                return AuthError(httpCode, codeName, originMessage)
            }
            // Branches are tried top to bottom. For Api4Error, the HTTP table wins over the
            // code-number table. For example, httpCode 404 with codeNumber 10005 yields
            // NotFoundError, not AlreadyExistsError. With httpCode 409 and codeNumber 10005 the
            // HTTP table misses, so AlreadyExistsError is returned. An Api5Error with codeName
            // "OTP_LOCKED" yields OtpLockedError, and an unknown name yields GenericError.
            return when (baseError) {
                is Api5AuthError -> when (baseError.reason) {
                    // Missing challenge token, host or methods are replaced by empty values with
                    // orEmpty, so the constructed error never holds nulls for them.
                    Api5AuthError.REASON_SECOND_FACTOR_REQUIRED -> SecondAuthFactorRequired(
                        httpCode,
                        codeName,
                        originMessage,
                        baseError.challengeToken.orEmpty(),
                        baseError.api5Host.orEmpty(),
                        baseError.methods.orEmpty(),
                    )
                    // A missing retryIn becomes 0.0, so the error always carries a numeric retry
                    // delay.
                    ERROR_REASON_FOR_LOGIN_LIMIT_EXCEED -> TwoFaError.TooManyLoginAttemptsError(
                        httpCode,
                        codeName,
                        originMessage,
                        baseError.retryIn ?: 0.0
                    )
                    else -> AuthError(httpCode, codeName, originMessage)
                }

                // error construction based on API version
                is Api5Error -> errorCodeToError[codeName]?.invoke(httpCode, codeName, originMessage)
                    ?: GenericError(httpCode, codeName, originMessage)

                is Api4Error -> httpCodeToError[httpCode]?.invoke(httpCode, codeName, originMessage)
                    ?: codeNumberToError[baseError.codeNumber]?.invoke(httpCode, codeName, originMessage)
                    ?: GenericError(httpCode, codeName, originMessage)

                else -> GenericError(httpCode, codeName, originMessage)
            }
        }
    }

    /**
     * The text includes toString, so it shows the class name, HTTP code and code name but never
     * originMessage. For a subclass reporting 404 and "USER_NOT_FOUND", the ref would read
     * "UserNotFoundError.404.USER_NOT_FOUND".
     */
    open override val message: String
        get() = "An error occurred (ref: $this). If the problem persists, contact to support or try again later."

    /**
     * simpleName is null for anonymous or local classes; in that case "NetworkError" is used as
     * the domain.
     */
    val domain: String get() = this::class.simpleName ?: "NetworkError"

    /**
     * The base value 0 is what toString and message show unless a subclass overrides this getter.
     */
    open val httpCode: Int get() = 0

    /**
     * Defaults to an empty string, which makes toString end with a trailing dot, e.g.
     * "SomeError.0.".
     */
    open val codeName: String get() = ""

    /**
     * Defaults to an empty string. It is excluded from message and toString, so the server text is
     * available only through this property.
     */
    open val originMessage: String get() = ""

    /**
     * The dotted format makes the error ref embedded in message, so the two always agree.
     */
    override fun toString(): String {
        return "$domain.$httpCode.$codeName"
    }
}
