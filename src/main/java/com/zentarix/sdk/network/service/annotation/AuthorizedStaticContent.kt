package com.zentarix.sdk.network.service.annotation

/**
 * Marks a Retrofit method for static content (images, clips) that is authorised by a
 * "Bearer" Authorization header instead of the access_token query parameter.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthorizedStaticContent
