package com.zentarix.sdk.network.data.error

/**
 * Sign-up with a login that is taken (code USER_EXISTS).
 */
open class UsersExistsError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
