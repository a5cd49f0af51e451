/*
 * Declares the login flows a feature must provide: app start, login, email login, registration and
 * logout, each run with a Context, plus a callback on successful login.
 */
package com.zentarix.feature.abstraction

import android.content.Context
import com.zentarix.sdk.network.data.error.NetworkError
import login.LoginData

interface LoginScenarioHandler {

    fun runAppStartScenario(context: Context, fromSavedState: Boolean = false)
    fun runLoginScenario(context: Context)
    fun runLoginOverEmailScenario(context: Context)
    fun runRegisterScenario(context: Context)
    fun runLogoutScenario(networkError: NetworkError?, userErrorMessage: String, ctx: Context)

    fun onLoginSuccess(loginData: LoginData, ctx: Context)
}
