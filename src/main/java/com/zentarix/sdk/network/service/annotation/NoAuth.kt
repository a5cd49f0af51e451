package com.zentarix.sdk.network.service.annotation

/**
 * Marks a Retrofit method whose request goes out without an access token.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoAuth
