/*
 * Signs an OkHttp request by adding a sequence parameter, hashing the request, and adding the
 * signed hash as a further query parameter.
 */
package com.zentarix.sdk.network.requestsigning

import com.zentarix.sdk.network.utils.genAlphaNumericString
import com.zentarix.sdk.network.utils.path
import com.zentarix.sdk.network.utils.string
import com.zentarix.sdk.network.utils.withEncodedParamAdded
import okhttp3.HttpUrl
import okhttp3.Request

internal class RequestSigner(private val secretSigner: (String) -> String) {
    /**
     * Fixed for the life of this signer, so every `cseq` it writes shares the same prefix.
     */
    private val session: String = genAlphaNumericString(8)

    /**
     * `cseq` is added before hashing so the signature covers it; `cs` is added afterwards, so it
     * is not part of the hashed query.
     */
    fun signRequest(request: Request): Request {
        val url = sequencedUrl(request)
        val requestHash = sequencedRequestHash(request, url)
        val signedUrl = url.withEncodedParamAdded("cs", secretSigner.invoke(requestHash))
        return request.newBuilder().url(signedUrl).build()
    }

    /**
     * Joins method, path, encoded query and body with ":", using an empty body when there is none.
     * The query is never null here because `cseq` was just added.
     */
    private fun sequencedRequestHash(request: Request, url: HttpUrl): String {
        return sha1(
            listOf(
                request.method,
                url.path(),
                url.encodedQuery,
                request.body?.string() ?: ""
            ).joinToString(":")
        )
    }

    private fun sequencedUrl(request: Request) = request.url
        .withEncodedParamAdded("cseq", "$session:${monotonicTick()}")
}
