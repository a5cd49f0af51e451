package com.zentarix.sdk.network.service.v5.publicaccess

import com.google.gson.JsonObject
import com.zentarix.sdk.network.data.v5.AuthCodeSentResponse
import com.zentarix.sdk.network.data.v5.CheckPasswordVulnerabilityRequest
import com.zentarix.sdk.network.data.v5.SignUpFormRequestBody
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.data.v5.auth.RequestWithChallengeToken
import com.zentarix.sdk.network.data.v5.auth.SignUpRequest
import com.zentarix.sdk.network.data.v5.auth.SubmitCodeRequest
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import logging.Logger

class PublicAccessApi5Service(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    api5PublicApiUrl: String,
    log: Logger,
    private val clientId: String,
    private val partnerId: String,
    private val version: String
) {
    /**
     * The token provider always returns null, so no access token is supplied from here. The first
     * argument follows isRequestSigningEnabled().
     */
    private val base: PublicAccessApi5ServiceBase = zentarixNetworkSdk.serviceBuilder(api5PublicApiUrl)
        .withAuthorization(
            ZentarixNetworkSdk.AuthorizationAttributes(
                zentarixNetworkSdk.isRequestSigningEnabled()
            ) { null }
        )
        .build(PublicAccessApi5ServiceBase::class.java)

    /**
     * Constructs path for 2fa request
     */
    private fun constructPathFor2fa(
        apiUrl: String,
        methodId: String,
        appendCodeSegment: Boolean,
        op: String
    ): String {
        // A host given with its scheme (e.g. "http://127.0.0.1:18080/") keeps it, its port and path.
        val given = apiUrl.toHttpUrlOrNull()
        return (given?.newBuilder() ?: HttpUrl.Builder()).also {
            if (given == null) it.scheme("https")
            if (given == null) it.host(apiUrl.removePrefix("https://"))
            it.addPathSegment(TWO_FACTOR_PATH)
            // addPathSegment encodes a "/" in methodId, so the contact always stays one segment.
            it.addPathSegment(methodId)
            if (appendCodeSegment) {
                // RESEND and SUBMIT target the "code" sub-path, while SELECT targets the method
                // itself.
                it.addPathSegment("code")
            }
            it.addQueryParameter("op", op)
        }.build().toString()
    }

    /**
     * Send password for password vulnerability check
     */
    fun checkPasswordVulnerability(password: String): NetworkCall<Void> {
        // The password goes in the request body, so it never appears in the URL.
        return base.checkPasswordVulnerability(
            CheckPasswordVulnerabilityRequest(password = password)
        )
    }

    /**
     * Clone existing access token with identifier [accessToken]
     *
     * @param invalidateOrigin invalidate the original access token or not once it's cloned
     *
     * @return cloned access token data if request was successful
     */
    fun cloneAccessToken(
        accessToken: String,
        invalidateOrigin: Boolean
    ): NetworkCall<AccessTokenHolder> {
        // The body is {"invalidate_origin": true|false}. The token to clone travels in the path.
        val cloneTokenRequestBody = JsonObject().apply {
            addProperty("invalidate_origin", invalidateOrigin)
        }
        return base.cloneAccessToken(accessToken, cloneTokenRequestBody)
    }

    /**
     * Send request for getting sign up form configuration
     *
     * @param partnerId partner alias that will be used in fetching config from server-side
     * @param clientLanguage app language
     * @param ip IP address from which the request came
     *
     * @return list of fields to be filled in the registration form
     */
    fun getSignUpFormConfig(
        partnerId: String,
        clientLanguage: String,
        ip: String? = null,
    ): NetworkCall<List<SignUpFormRow>> {
        // This partnerId parameter shadows the constructor property and is sent in both the path
        // and the body. "mobile" is a fixed body value, and a null ip is passed into the body as
        // is.
        return base.getSignUpFormConfig(
            partnerId = partnerId,
            body = SignUpFormRequestBody(
                partnerId,
                clientLanguage,
                "mobile",
                ip,
            )
        )
    }

    /**
     * Send request for resending auth code to a particular user contact [methodId], available on [apiUrl]
     * This is used in 2fa process during sign in
     *
     * @param apiUrl target API url
     * @param methodId User contact (e.g. email or phone number)
     * @param challengeToken token, received in previous steps during 2fa flow
     *
     * @return data about contact on which code was sent
     */
    fun resendAuthCode(
        apiUrl: String,
        methodId: String,
        challengeToken: String
    ): NetworkCall<AuthCodeSentResponse> {
        // The absolute URL built here replaces api5PublicApiUrl for this call, so the request goes
        // to the host named by apiUrl.
        return base.resendAuthCode(
            apiUrl = constructPathFor2fa(apiUrl, methodId, true, "RESEND"),
            request = RequestWithChallengeToken(
                challengeToken = challengeToken
            )
        )
    }

    /**
     * Send auth method for further 2fa flow
     * This is used in 2fa process during sign in
     *
     * @param apiUrl target API url
     * @param methodId User contact (e.g. email or phone number)
     * @param challengeToken contact identification config, need for further flow
     *
     * @return data about contact on which code was sent
     */
    fun selectAuthMethod(
        apiUrl: String,
        methodId: String,
        challengeToken: String
    ): NetworkCall<AuthCodeSentResponse> {
        return base.selectAuthMethod(
            apiUrl = constructPathFor2fa(apiUrl, methodId, false, "SELECT"),
            request = RequestWithChallengeToken(
                challengeToken = challengeToken
            )
        )
    }

    /**
     * Sign up new user
     *
     * @param login email or phone number
     * @param password user password
     * @param language app language
     * @param deviceType device type
     * @param deviceInstanceId device identifier
     * @param signInAfterSignUp if it should perform login during sign up request
     *
     * @return user data if success
     */
    @JvmOverloads
    fun signUpUser(
        login: String,
        password: String,
        language: String,
        deviceType: String,
        deviceInstanceId: String?,
        signInAfterSignUp: Boolean = false,
        marketingData: Map<String, Any?>?,
        deviceName: String? = null
    ): NetworkCall<User> {
        // clientId, partnerId and version always come from the constructor. entry_payload is
        // always null and entity always "user". Because marketingData has no default and follows
        // signInAfterSignUp, @JvmOverloads gives Java only two forms: with and without deviceName.
        return base.signUpUser(
            SignUpRequest(
                login = login,
                password = password,
                ui_language = language,
                entry_payload = null,
                client_id = clientId,
                partner_id = partnerId,
                device_type = deviceType,
                device_name = deviceName,
                device_id = deviceInstanceId,
                sign_in_after_sign_up = signInAfterSignUp,
                entity = "user",
                version = version,
                marketing_data = marketingData,
            )
        )
    }

    /**
     * Send auth code for further 2fa flow
     * This is used in 2fa process during sign in
     *
     * @param apiUrl target API url
     * @param methodId User contact (e.g. email or phone number)
     * @param challengeToken token, received in previous steps during 2fa flow
     * @param code code, received to user contact (sms or email)
     *
     * @return access token if auth code is valid
     */
    fun submitAuthCode(
        apiUrl: String,
        methodId: String,
        challengeToken: String,
        code: String
    ): NetworkCall<AccessToken> {
        // The code and challenge token go together in the body. The method and op travel in the
        // absolute URL.
        return base.submitAuthCode(
            apiUrl = constructPathFor2fa(apiUrl, methodId, true, "SUBMIT"),
            request = SubmitCodeRequest(
                challengeToken = challengeToken,
                code = code
            )
        )
    }

    companion object {
        /**
         * This is the first path segment of every 2fa URL built by constructPathFor2fa.
         */
        const val TWO_FACTOR_PATH = "two_factor_methods"
    }
}
