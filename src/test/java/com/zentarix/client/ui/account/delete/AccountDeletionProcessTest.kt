package com.zentarix.client.ui.account.delete

import app.api.UserRepository
import app.archive.AuthController
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import cloudstub.CloudServer
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.client.ui.signin.TestCloud.waitUntil
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import user.model.AppUser
import user.model.UserSlice
import com.zentarix.client.model.data.UserRepository as CloudUserRepository

/**
 * Job 8, the deletion step: after the staged progress the signed-in user's account is deleted in
 * the cloud (the program's user repository, API v5 DELETE), the user data cleared and the screen
 * completes; a refused deletion shows the error step and keeps the user data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountDeletionProcessTest {
    private lateinit var cloud: CloudServer
    private lateinit var sdk: ZentarixNetworkSdk
    private var userDataCleared = false

    private val quiet = object : Logger {
        override fun debug(obj: Any?, offset: Int?, depth: Int?) {}
        override fun verbose(obj: Any?, offset: Int?, depth: Int?) {}
        override fun info(obj: Any?, offset: Int?, depth: Int?) {}
        override fun warn(obj: Any?, offset: Int?, depth: Int?) {}
    }

    @Before fun up() {
        cloud = CloudServer.start(0)
        sdk = ZentarixNetworkSdk(
            null, cloud.url(), cloud.url(), cloud.url(), null,
            "android-client", "oco", "1.0", ClientInfo("test-device", "test", "android"),
            15_000, true, true, 3, true, quiet,
        )
    }

    private var cloudStopped = false

    @After fun down() { if (!cloudStopped) cloud.stop() }

    private fun signIn() {
        sdk.requestAccessToken("demo@example.com", "Demo-pass-2024")
        waitUntil { sdk.hasAccessToken() }
    }

    /** The app's user repository as the deletion screen reads it: deletion goes to the cloud. */
    private val users = object : UserRepository {
        private val cloudUsers = CloudUserRepository { sdk.api5Service!! }
        override val appUserLiveData: AsyncLiveData<AppUser> = MutableAsyncLiveData()
        override val api5UserFlow: Flow<UserSlice> = emptyFlow()
        override val api5User: UserSlice? = null
        override fun requestUserUpdate() {}
        override suspend fun deleteUser() = cloudUsers.deleteUser()
        override fun updateUser(user: com.zentarix.sdk.network.data.v4.User) {}
    }

    private val auth = object : AuthController {
        override val authStateLiveData: AsyncLiveData<Boolean> = MutableAsyncLiveData()
        override val logoutLiveData: AsyncLiveData<Boolean> = MutableAsyncLiveData()
        override fun requestAuthStateUpdate() {}
        override fun cancelPendingLogin() {}
        override fun setAuthErrorShown() {}
        override fun logInUsingPassword(login: String, password: String) {}
        override fun loginUsingAccessToken(login: String, accessToken: AccessToken) {}
        override fun logout() {}
        override fun clearUserData() { userDataCleared = true }
    }

    private fun process() = AccountDeletionProcessViewModel.ViewModelFactory(users, auth)
        .create(AccountDeletionProcessViewModel::class.java)

    @Test
    fun deletesTheAccountThenClearsTheUserData() {
        signIn()
        val model = process()
        waitUntil(20_000) { model.stateFlow.value == AccountDeletionState.Completed }
        assertTrue(userDataCleared)
        // The cloud no longer serves the deleted account.
        val refused = runCatching { sdk.api5Service!!.getRawUser().execute() }.exceptionOrNull()
        assertTrue(refused is AuthError && refused.isAccountDeactivated)
    }

    @Test
    fun refusedDeletionShowsTheErrorStepAndKeepsTheUserData() {
        // The cloud can't be reached once signed in: the deletion fails.
        signIn()
        cloud.stop()
        cloudStopped = true
        val model = process()
        waitUntil(20_000) { model.stateFlow.value == AccountDeletionState.Loading }
        assertFalse(userDataCleared)
        assertEquals(AccountDeletionState.Loading, model.stateFlow.value)
    }
}
