/*
 * Declares the authentication contract: auth state and logout results are exposed as
 * AsyncLiveData, while state refresh, password or access-token login, logout, cancellation and
 * data clearing are calls returning nothing.
 */
package app.archive

import app.ui.common.AsyncLiveData
import com.zentarix.sdk.network.data.v5.auth.AccessToken

interface AuthController {

    val authStateLiveData: AsyncLiveData<Boolean>

    fun requestAuthStateUpdate()

    fun cancelPendingLogin()

    val logoutLiveData: AsyncLiveData<Boolean>

    fun setAuthErrorShown()

    fun logInUsingPassword(login: String, password: String)

    fun loginUsingAccessToken(login: String, accessToken: AccessToken)

    fun logout()

    fun clearUserData()
}
