/*
 * Adds the session id to requests that need auth, then checks the response for a 302 redirect that
 * changed the method. intercept rewrites the URL through addSessionId and passes the response to
 * forceRedirectMethod, which may close it and proceed a second time.
 */
package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class Api4RequestInterceptor(
    private val zentarixNetworkSdk: ZentarixNetworkSdk
) : Interceptor {

    companion object {
        /** Общеиспользуемое имя параметра с идентификатором сессии */
        const val commonSessionIdParam = "sessionId"

        /** Имя параметра с идентификатором сессии для некоторых запросов */
        const val oddSessionIdParam = "session"
    }

    /**
     * Заполняет запрос идентфикатором сессии
     * @param request исходный запрос
     * @param builder билдер нового запроса
     */
    private fun addSessionId(request: Request, builder: Request.Builder) {
        val url = request.url
        val pathSegments = url.pathSegments
        val isSharedClips = pathSegments.isNotEmpty() && pathSegments.first() == "shared_clips"
        // The request is odd unless it is a GET with other than one path segment: GET
        // /shared_clips uses "session", GET /shared_clips/abc uses "sessionId", and POST or DELETE
        // on shared_clips use "session".
        val isOddRequest = !(request.method.uppercase(Locale.ROOT) == "GET" && pathSegments.size != 1)
        val sessionIdParam =
            if (isSharedClips && isOddRequest) oddSessionIdParam else commonSessionIdParam

        // A session value already in the URL is left as is; only a missing one is filled from
        // accessTokenId.
        if (url.queryParameter(sessionIdParam) == null) {
            val accessTokenId = zentarixNetworkSdk.accessTokenId

            builder.url(
                url.newBuilder().setQueryParameter(sessionIdParam, accessTokenId).build()
            )
        }
    }

    /**
     * Если сервер перенаправил запрос по коду 302 и метод при этом изменился,
     * переотправляет перенаправленный запрос с исходным методом и телом.
     */
    @Suppress("ThrowableNotThrown", "UnsafeOptInUsageError")
    private fun forceRedirectMethod(chain: Interceptor.Chain, originResponse: Response): Response {
        var response = originResponse

        val priorResponse = response.priorResponse

        val storedRequest = response.request

        // storedRequest holds the redirect target URL, while the method and body to restore come
        // from the request that received the 302.
        if (priorResponse != null && priorResponse.code == 302 && priorResponse.request.method != storedRequest.method) {
            val incomingRequest = priorResponse.request

            // The redirected response is closed before proceeding again, so its body and
            // connection are released.
            response.close()

            response = chain.proceed(
                storedRequest.newBuilder()
                    .method(incomingRequest.method, incomingRequest.body)
                    .build()
            )
        }

        return response
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val newRequest = request.newBuilder()

        if (request.isAuthRequired) {
            addSessionId(request, newRequest)
        }

        return forceRedirectMethod(chain, chain.proceed(newRequest.build()))
    }
}
