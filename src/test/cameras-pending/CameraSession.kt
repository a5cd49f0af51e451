package com.zentarix.client.ui.cameras

import android.app.Application
import app.archive.AuthController
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.ServerListCache
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.robolectric.RuntimeEnvironment
import values.MutableValue

/**
 * The cloud session of [CloudSession] plus the camera roster the camera screens share
 * (CamerasProvider over the app's server list cache), and an auth state that stays signed in.
 */
class CameraSession : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val cloud = CloudSession()
    val sdk get() = cloud.sdk

    private val scopes = object : ScopeProvider {
        override val scope: CoroutineDispatcher = Dispatchers.IO
        override val secondaryScope: CoroutineDispatcher = Dispatchers.Default
    }

    val cameras = CamerasProvider(
        ServerListCache(app, MutableValue(0), UserDataCache(app, RemoteConfigManager(scopes, cloud.log))),
    )

    /** Signed in for the whole test: no logout is ever posted. */
    val auth = object : AuthController {
        private val authState = MutableAsyncLiveData<Boolean?>()
        private val logout = MutableAsyncLiveData<Boolean>()
        override fun getAuthStateLiveData(): AsyncLiveData<Boolean?> = authState
        override fun requestAuthStateUpdate() {}
        override fun cancelPendingLogin() {}
        override fun getLogoutLiveData(): AsyncLiveData<Boolean> = logout
        override fun setAuthErrorShown() {}
        override fun logInUsingPassword(login: String, password: String) {}
        override fun loginUsingAccessToken(login: String, accessToken: AccessToken) {}
        override fun logout() {}
        override fun clearUserData() {}
    }

    fun camera(cameraId: String) = cloud.camera(cameraId)

    override fun close() = cloud.close()
}
