/*
 * Wraps a raw token and stamps the current time when it has no creation date. On first use it
 * builds an HMAC-SHA1 request signer keyed by the secret, then reuses it. Tokens round-trip as
 * JSON through the SDK's shared Gson instance.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.zentarix.sdk.network.requestsigning.RequestSigner
import com.zentarix.sdk.network.requestsigning.hmacSha1
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import java.util.Date

/**
 * The access token the SDK works with. Requests are signed (HMAC-SHA1) with its [secret] when it
 * has one.
 */
class AccessToken(raw: RawAccessToken) : RawAccessToken(raw, raw.createdAt ?: Date(), raw.id) {

    /**
     * Cached signer; marked transient so default Gson serialization leaves it out.
     */
    @Transient
    private var signer: RequestSigner? = null

    val canSignWithSecret: Boolean get() = !secret.isNullOrEmpty()

    internal val requestSigner: RequestSigner
        get() = signer ?: RequestSigner { data -> hmacSha1(data, secret.orEmpty()) }.also { signer = it }

    fun toJson(): String = ZentarixNetworkSdk.gson.toJson(this)

    companion object {
        // Parses the JSON as RawAccessToken and wraps it; a parse exception or a null parse result
        // gives null instead of throwing.
        @JvmStatic
        fun fromJson(json: String): AccessToken? =
            runCatching { ZentarixNetworkSdk.gson.fromJson(json, RawAccessToken::class.java) }
                .getOrNull()?.let(::AccessToken)
    }
}
