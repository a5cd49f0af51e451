package com.zentarix.sdk.network.service.annotation

import java.lang.reflect.Method

import okhttp3.Request

import retrofit2.Invocation

/**
 * Returns [AuthorizationMethod] that must be used to authorise request.
 *
 * Uses annotations of the method from the [Invocation] tag to determine
 * specific authorisation method.
 *
 * @return [AuthorizationMethod] to use.
 */
fun Request.getAuthorizationMethod(): AuthorizationMethod {
    val method = this.tag(Invocation::class.java)?.method()

    // Order matters: NoAuth is tested before AuthorizedStaticContent, so a method with both gets
    // NONE. A request without a Retrofit Invocation tag also gets NONE, and any other Retrofit
    // method gets QUERY_TOKEN.
    return when {
        method == null -> AuthorizationMethod.NONE
        method.isAnnotatedBy<NoAuth>() -> AuthorizationMethod.NONE
        method.isAnnotatedBy<AuthorizedStaticContent>() -> AuthorizationMethod.AUTHORIZATION_HEADER

        else -> AuthorizationMethod.QUERY_TOKEN
    }
}

val Request.authorizationMethod: AuthorizationMethod
    @JvmName("authorizationMethodOf") get() = getAuthorizationMethod()

inline fun <reified T : Annotation> Request.isAnnotatedBy(): Boolean {
    return this.tag(Invocation::class.java)
        ?.method()
        ?.isAnnotatedBy<T>() == true
}

/**
 * Checks is Zentarix API token required for passed
 * [Request].
 *
 * @return true if auth is required
 */
val Request.isAuthRequired: Boolean get() {
    val invocation = this.tag(Invocation::class.java)?.method()

    // Unlike getAuthorizationMethod, a request with no Invocation tag counts as requiring auth
    // here.
    return !(invocation?.isAnnotatedBy<NoAuth>() ?: false) && isAuthRequiredUnlessPublicAccess
}

val Request.isSigningRequired: Boolean get() {
    return this.tag(Invocation::class.java)
        ?.method()
        ?.isAnnotatedBy<ZentarixSignedRequest>() == true
}

inline fun <reified T : Annotation> Method.isAnnotatedBy(): Boolean {
    return isAnnotationPresent(T::class.java)
}
