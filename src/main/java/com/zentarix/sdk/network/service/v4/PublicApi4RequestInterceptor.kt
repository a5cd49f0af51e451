/*
 * Intercepts API v4 calls in OkHttp by appending a session id query parameter to requests that
 * need authorization. It re-sends the request when a 302 redirect used a different method. It then
 * rewrites 200 responses by unwrapping the v4 envelope, turning failed envelopes into code 400
 * with the inner "response" object as body, or code 500 with the original body when that object
 * cannot be read. Non-200 responses pass through untouched after the redirect step.
 */
package com.zentarix.sdk.network.service.v4

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import com.zentarix.sdk.network.service.v4.api.Api4BaseResponse
import com.zentarix.sdk.network.utils.optElement
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Перехватчик запросов API v4:
 * - добавляет идентификатор сессии в запросы, требующие авторизации;
 * - повторяет запрос с методом, использованным при редиректе 302;
 * - при успешном ответе убирает обертку ответа;
 * - при ошибке пытается распарсить объект ошибки из поля **response** (код 400),
 * иначе отдает код 500 с исходным телом ответа.
 * */
internal class PublicApi4RequestInterceptor(
  private val zentarixNetworkSdk: ZentarixNetworkSdk
) : Interceptor {

  companion object {
    private val jsonMediaType = "application/json".toMediaType()

    const val commonSessionIdParam = "sessionId"
    const val oddSessionIdParam = "session"

  }

  ////////////////////////////////////////////////// Request Transformations

  private fun addSessionId(request: Request, requestBuilder: Request.Builder) {

    val url = request.url

    // Example: POST /shared_clips/12 and GET /shared_clips use "session", while GET
    // /shared_clips/12 and every other path use "sessionId".
    val sessionParamName =
      if (url.pathSegments.size > 0 && url.pathSegments[0] == "shared_clips" && (request.method.uppercase() != "GET" ||
            url.pathSegments.size == 1))
        oddSessionIdParam
      else commonSessionIdParam

    // query params may have been added in retrofit service
    val sessionIdParam = url.queryParameter(sessionParamName)
    // A parameter of the same name that is already present is left as is, so it is neither
    // overwritten nor duplicated.
    if (sessionIdParam == null) {
      val sessionId = zentarixNetworkSdk.accessTokenId
      val urlBuilder = url.newBuilder()
      urlBuilder.addQueryParameter(sessionParamName, sessionId)
      requestBuilder.url(urlBuilder.build())
    }
  }

  ////////////////////////////////////////////////// Response Transformations

  private fun forceRedirectMethod(chain: Interceptor.Chain, originResponse: Response): Response {
    // repeat the request with the method used by the 302 redirect
    val networkResponse = originResponse.networkResponse
    // A retry happens only for a 302 whose request method differs from the original. The original
    // response is closed before proceeding again, so its connection is released.
    if (networkResponse != null && networkResponse.code == 302) {
      val redirectRequest = networkResponse.request
      if (redirectRequest.method != originResponse.request.method) {
        val newRequestBuilder = originResponse.request.newBuilder()
        newRequestBuilder.method(redirectRequest.method, redirectRequest.body)
        originResponse.close()
        return chain.proceed(newRequestBuilder.build())
      }
    }
    return originResponse
  }

  ////////////////////////////////////////////////// Interceptor

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val requestBuilder = request.newBuilder()

    if (request.isAuthRequired) addSessionId(request, requestBuilder)

    // ^^ Request ^^ ……………………………………… ∨∨ Response ∨∨
    val originResponse = chain.proceed(requestBuilder.build())
    val finalResponse = forceRedirectMethod(chain, originResponse)

    if (finalResponse.code != 200) return finalResponse
    // Calling string() consumes the body, so each branch below that keeps a response body sets a
    // new one on the builder.
    val bodyString = finalResponse.body?.string()

    val responseBuilder = finalResponse.newBuilder()

    // The elvis after this block applies only when the body string is null, because the block
    // always yields a non-null value.
    bodyString?.let {

      // marks the response as a server error keeping the original body
      fun fail(description: String) {
        responseBuilder.code(500).message(description).body(bodyString.toResponseBody(jsonMediaType))
      }

      when (val response = Api4BaseResponse.fromJson(bodyString)) {
        // An envelope that cannot be parsed keeps the original code, but its body is replaced with
        // an empty string.
        null -> responseBuilder.body("".toResponseBody(jsonMediaType))

        else -> when (response.isSuccess) {
          true -> {
            val isInputResponseBatch = ZentarixNetworkSdk.needWrapStringResult(request.url)
            // The request URL decides the argument passed to strip, and a null from strip falls
            // back to the whole original body.
            val stripResult = response.strip(isInputResponseBatch) ?: bodyString
            responseBuilder.body(stripResult.toResponseBody(jsonMediaType))
          }
          false -> {
            // The error payload is expected under "response". Without it, the call is reported as
            // 500 with the original body.
            val errorElement = JsonParser().parse(bodyString).optElement("response")
            when (errorElement) {
              null -> fail("Malformed error format")
              else -> try {
                val formatError = ZentarixNetworkSdk.gson.fromJson(errorElement, Api4Error::class.java)
                // The body becomes just the inner error object, and a null message falls back to a
                // fixed text.
                responseBuilder.code(400).message(formatError.message ?: "API v4 null response")
                responseBuilder.body(errorElement.toString().toResponseBody(jsonMediaType))
              } catch (e: JsonSyntaxException) {
                fail(e.message ?: "JsonSyntaxException")
              } catch (e: Exception) {
                fail(e.message ?: "Exception")
              }
            }
          }
        }
      }

    } ?: responseBuilder.code(500).message("API v4 null response")

    return responseBuilder.build()
  }
}
