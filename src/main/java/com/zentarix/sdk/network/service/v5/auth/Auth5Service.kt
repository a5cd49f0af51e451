/*
 * Requests OAuth access tokens from the auth base URL by password, by authorization code or by
 * refresh token. Each request sends a Basic header built from the client id and optional secret.
 * It also sends a form that combines the grant-specific values with fixed client and device fields
 * captured at construction. Code and refresh grants go through a shared helper that merges and
 * logs the fields. The password grant calls the second endpoint method directly and is not logged.
 */
package com.zentarix.sdk.network.service.v5.auth

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import java.nio.charset.Charset
import okio.ByteString.Companion.toByteString
import logging.Logger

/**
 * JvmOverloads lets Java callers leave out the trailing clientSecret.
 */
class Auth5Service @JvmOverloads constructor(
    val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val clientId: String,
    clientVersion: String,
    clientInfo: ClientInfo,
    authBaseUrl: String,
    private val logger: Logger,
    clientSecret: String? = null,
) {
    companion object {
        private const val AUTHORIZATION_CODE = "authorization_code"
        /**
         * Ready-made pair used as the grant_type entry of refresh requests.
         */
        private val grantTypeRefreshToken = GRANT_TYPE to "refresh_token"

        /**
         * Form field names sent to the token endpoint.
         */
        private const val CODE = "code"
        private const val GRANT_TYPE = "grant_type"
        private const val PASSWORD = "password"
        private const val USERNAME = "username"
        private const val TRUSTED_DEVICE = "trusted_device"

        private const val REDIRECT_URI = "redirect_uri"
        private const val CLIENT_ID = "client_id"
        private const val CLIENT_VERSION = "client_version"
        private const val DEVICE_INSTANCE_ID = "device_instance_id"
        private const val DEVICE_NAME = "device_name"
        private const val DEVICE_TYPE = "device_type"
        private const val TOKEN_TYPE = "token_type"

        /**
         * Fixed pair that ends up in every token request through commonFields.
         */
        private val clientTypeAndroid = "client_type" to "android"
    }

    private val base: Auth5ServiceBase
    /**
     * Client and device fields added to every token request; filled once in init.
     */
    private val commonFields: Map<String, String>

    /**
     * When the secret is null, listOfNotNull drops it, so the header encodes only the client id;
     * with both set it encodes "id:secret" as Latin-1 and then Base64.
     */
    private val basicAuth: String = listOfNotNull(clientId, clientSecret).joinToString(":").toByteArray(Charset.forName("ISO-8859-1")).toByteString().base64().let { "Basic $it" }

    init {
        // The attributes passed here carry a lambda returning null; the endpoint methods are also
        // marked NoAuth and take their Authorization header as an explicit argument.
        base =
            zentarixNetworkSdk.serviceBuilder(authBaseUrl).withAuthorization(ZentarixNetworkSdk.AuthorizationAttributes(false) { null }).build(Auth5ServiceBase::class.java)
        commonFields = mapOf(
            clientTypeAndroid,
            CLIENT_VERSION to clientVersion,
            DEVICE_INSTANCE_ID to clientInfo.id,
            DEVICE_TYPE to clientInfo.type,
            DEVICE_NAME to clientInfo.name,
        )
    }

    private fun accessTokenOperation(fields: Map<String, String>): NetworkCall<AccessToken> {
        // Caller fields are put after the common ones, so a caller value replaces a common value
        // under the same key; getAccessToken merges in the opposite order, so there the common
        // values win.
        val fields: Map<String, String> = hashMapOf<String, String>().also {
            it.putAll(commonFields)
            it.putAll(fields)
        }

        // Without a secret keeper only the field names are logged, not their values.
        val logFields = zentarixNetworkSdk._secretKeeper?.mapDictValues(fields) ?: fields.keys
        logger.log("accessTokenOperation with fields $logFields")

        return base.accessTokenOperation(authorization = basicAuth, fields = fields)
    }

    /**
     * Get @Secret [AccessToken] for the user
     * @param username Username
     * @param password Password
     * @param trustedDevice Trust this device
     */
    fun getAccessToken(username: String, password: String, trustedDevice: Boolean = true) = base.requestAccessToken(
        authorization = basicAuth, fields = mutableMapOf(
            GRANT_TYPE to PASSWORD,
            USERNAME to username,
            TRUSTED_DEVICE to trustedDevice.toString(),
            PASSWORD to password,
        ).also { it.putAll(commonFields) }
    )

    /**
     * Get @Secret [AccessToken] by authorization code
     * @param code authorization code
     * @param redirectUri redirect uri
     * @param trustedDevice Trust this device
     */
    fun getAccessTokenByCode(
        code: String,
        redirectUri: String,
        trustedDevice: Boolean = true,
    ) = mutableMapOf(
        GRANT_TYPE to AUTHORIZATION_CODE,
        CODE to code,
        TRUSTED_DEVICE to trustedDevice.toString(),
        REDIRECT_URI to redirectUri,
    ).also { it.putAll(commonFields) }.let(::accessTokenOperation)

    /**
     * See [AccessToken] refreshing
     * @param refreshToken persistent string from [AccessToken] object
     * @param accessToken access token
     * @param tokenType token type
     * @param trustedDevice Trust this device
     * @return [AccessToken]
     */
    fun refreshAccessToken(
        refreshToken: String,
        accessToken: String,
        tokenType: String,
        trustedDevice: Boolean = true,
    ) = mutableMapOf(
        grantTypeRefreshToken,
        "refresh_token" to refreshToken,
        "access_token" to accessToken,
        TOKEN_TYPE to tokenType,
        CLIENT_ID to clientId,
        TRUSTED_DEVICE to trustedDevice.toString(),
    ).also { it.putAll(commonFields) }.let(::accessTokenOperation)

    /**
     * See [AccessToken] refreshing
     * @param accessToken existing @Secret [AccessToken]
     * @return New @Secret [AccessToken]
     */
    fun refreshAccessToken(accessToken: AccessToken): NetworkCall<AccessToken> {
        // Throws NullPointerException when the token has no refresh token.
        val refreshToken = accessToken.refreshToken!!
        // The old token's id and type are sent along, and trustedDevice stays at its default of
        // true.
        return refreshAccessToken(
            refreshToken = refreshToken,
            accessToken = accessToken.id,
            tokenType = accessToken.tokenType,
        )
    }
}
