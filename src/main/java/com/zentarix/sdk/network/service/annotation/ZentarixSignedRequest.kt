package com.zentarix.sdk.network.service.annotation

import okhttp3.Request
import retrofit2.Invocation

/**
 * Требуется ли подпись запроса [Request]: требуется, если метод retrofit-сервиса
 * помечен аннотацией [ZentarixSignedRequest].
 * */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ZentarixSignedRequest

internal val Request.isZentarixSignedRequest: Boolean get() {

  val invocation = tag(Invocation::class.java)
  val method = invocation?.method()
  // A request without a retrofit Invocation tag is never signed.
  method ?: return false

  return method.getAnnotation(ZentarixSignedRequest::class.java) != null
}
