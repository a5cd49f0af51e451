/*
 * Masks passwords, tokens and HMAC secrets in text and in parameter maps. It keeps one
 * SequentialStringMapper with entries that find values by key, such as a password query parameter
 * or a JSON token field. It also holds entries for the literal strings of the current token, and
 * onNewAccessToken refreshes those for each new AccessToken.
 */
package com.zentarix.sdk.network.service.secretkeeper

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.utils.valuemapper.HttpQueryValueMapper
import com.zentarix.sdk.network.utils.valuemapper.JsonStringValueMapper
import com.zentarix.sdk.network.utils.valuemapper.NamedStringMapper
import com.zentarix.sdk.network.utils.valuemapper.PlainStringMapper
import com.zentarix.sdk.network.utils.valuemapper.SequentialStringMapper



import com.zentarix.sdk.network.utils.valuemapper.StringMapper

internal class NetworkSecretStringMapper(
    accessToken: AccessToken?,
    maskChar: Char = '*',
    private val mapper: SequentialStringMapper = SequentialStringMapper()
) : StringMapper {
    /**
     * Mask for tokens and other sensitive strings.
     */
    private val hashMask = HashMask(6, maskChar)

    /**
     * hashMask must be declared above this block, because onNewAccessToken, called here during
     * construction, reads it.
     */
    init {
        /**
         * Mask for passwords.
         */
        val secretMask = SecretMask(maskChar, 4)

        accessToken?.let {
            onNewAccessToken(it)
        }

        mapper.withEntries {
            this[PASSWORD_KEY] = HttpQueryValueMapper(PASSWORD_KEY, secretMask)
            this[ACCESS_TOKEN_KEY] = JsonStringValueMapper(ACCESS_TOKEN_KEY, hashMask)
            this[REFRESH_TOKEN_KEY] = JsonStringValueMapper(REFRESH_TOKEN_KEY, hashMask)
            this["hmac_secret"] = JsonStringValueMapper("hmac_secret", hashMask)
        }
    }

    override fun map(src: String): String {
        return mapper.map(src)
    }

    /**
     * Returns a copy of dict in which each key that has a NamedStringMapper entry and a non-null
     * value gets its masked string; the pairs added by the plus override the original values. For
     * example, in {"password": "abc", "user": "x"} "user" has no entry and passes through
     * unchanged.
     */
    fun mapDictValues(dict: Map<String, Any?>): Map<String, *> {
        return mapper.withEntries {
            val maskedValues = this.mapNotNull { (key, mapper) ->
                val valueMapper = (mapper as? NamedStringMapper)?.valueMapper
                val value = dict[key]?.toString()

                if (valueMapper != null && value != null) {
                    // Masked original value
                    key to valueMapper.map(value)
                } else {
                    null
                }
            }

            dict + maskedValues
        }
    }

    /**
     * Entry names end in "-plain", so they never replace the key-based entries. Each call
     * reassigns the same names, and when the new token has no refresh token or secret, those
     * entries stay as they were.
     */
    fun onNewAccessToken(accessToken: AccessToken) {
        mapper.withEntries {
            ALL_ACCESS_TOKEN_KEYS.forEach { tokenKey ->
                // We cover all possible token keys
                // and apply correct (supposedly) value
                // to all of them
                this["$tokenKey-plain"] = PlainStringMapper(accessToken.id, hashMask)
            }

            accessToken.refreshToken?.let { refreshToken ->
                this["$REFRESH_TOKEN_KEY-plain"] = PlainStringMapper(refreshToken, hashMask)
            }

            accessToken.secret?.let { secret ->
                this["hmac_secret-plain"] = PlainStringMapper(secret, hashMask)
            }

        }
    }

    companion object {
        const val PASSWORD_KEY = "password"

        const val ACCESS_TOKEN_KEY = "access_token"
        const val API5_ACCESS_TOKEN_KEY = "access_token"
        const val REFRESH_TOKEN_KEY = "refresh_token"

        val ALL_ACCESS_TOKEN_KEYS = listOf(ACCESS_TOKEN_KEY, "sessionId", "session")
    }
}
