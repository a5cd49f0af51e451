package com.zentarix.sdk.network.service.annotation

import okhttp3.Request
import retrofit2.Invocation

/**
 * Требуется ли авторизация для запроса: не требуется, если метод retrofit-сервиса
 * помечен аннотацией [ZentarixPublicAccess].
 * */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ZentarixPublicAccess

internal val Request.isAuthRequiredUnlessPublicAccess: Boolean get() {

  val invocation = tag(Invocation::class.java)
  val method = invocation?.method()
  // A request built outside a retrofit service has no Invocation tag, so it needs auth by default.
  method ?: return true

  val isZentarixPublicAccess = method.getAnnotation(ZentarixPublicAccess::class.java) != null

  return !isZentarixPublicAccess
}
