/*
 * Signs a user in, either by trading a phone number and one-time code for an access token or by
 * passing a login and password to the auth controller. Both paths then suspend until the
 * controller's auth state live data emits its next result, and neither path ever returns false.
 */
package com.zentarix.client.model.usecases

import app.archive.AuthController
import app.archive.PasswordVerifier
import app.ui.common.awaitNextResult
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class VerifyInteractorImpl : PasswordVerifier, KoinComponent {
    private val authInteractor: AuthController = get()

    /**
     * Returns true if verification succeeded
     */
    suspend fun verifyUsingOtp(phoneNumber: String, otp: String): Boolean {
        val repositories = get<ZentarixNetworkSdk>()
        // A null response throws a NullPointerException here, before any login is attempted.
        val response = repositories.idamService.verify(phoneNumber, otp).executeAsync()!!
        authInteractor.loginUsingAccessToken(phoneNumber, response.asAccessToken())

        // Waiting for the next auth state emission makes the method return only after the login
        // has reported back.
        authInteractor.authStateLiveData.awaitNextResult()
        return true
    }

    override suspend fun verifyUsingPassword(login: String, password: String): Boolean {
        authInteractor.logInUsingPassword(login, password)

        authInteractor.authStateLiveData.awaitNextResult()

        return true
    }
}
