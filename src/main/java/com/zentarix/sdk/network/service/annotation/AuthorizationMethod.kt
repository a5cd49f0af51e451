package com.zentarix.sdk.network.service.annotation

/**
 * How a request carries the access token.
 */
enum class AuthorizationMethod {
    NONE,
    QUERY_TOKEN,
    AUTHORIZATION_HEADER,
}
