package com.zentarix.client.common

/** Stores the signed-in user's credentials (access token) and login. */
interface CredentialsProvider {
    var credentials: AppUserCredentials?
    var login: String?
}
