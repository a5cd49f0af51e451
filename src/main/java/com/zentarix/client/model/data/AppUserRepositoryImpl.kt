/*
 * Keeps the current AppUser in an async LiveData with separate progress, error and value parts. It
 * refreshes that user from the api4 getUser call when created, every 30 seconds, and whenever the
 * observed app state is IN_FOREGROUND. Each refresh that passes its guards also starts an update
 * of the api5-backed UserRepository, whose user and flow are exposed here. Network results are
 * written back on mainScope, and `updateUser` merges externally supplied users into the same
 * value.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.Observer
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.di.createZentarixNetworkSdk as networkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import user.model.AppUser
import user.model.UserSlice
import app.api.UserRepository as PersistedUserRepository

internal class AppUserRepositoryImpl(
    dispatchersProvider: ScopeProvider,
    private val appLifeCycleRepository: AppLifeCycleRepository
) : PersistedUserRepository, KoinComponent {
    companion object {
        /**
         * Polling period in milliseconds, which is 30 seconds between refresh attempts.
         */
        private const val updateUserPropsPeriod = 30_000L
    }

    private val logger by inject<Logger>()

    /**
     * Created on first use; requireNotNull throws if api5Service is null when the repository
     * invokes this supplier.
     */
    private val userRepository: UserRepository by lazy { UserRepository({ requireNotNull(networkSdk().api5Service) }) }

    private val mainScope = dispatchersProvider.toScope()

    private val _appUserLiveData: MutableAsyncLiveData<AppUser> = MutableAsyncLiveData()
    override val appUserLiveData: AsyncLiveData<AppUser> = _appUserLiveData

    init {
        mainScope.launch {
            appLifeCycleRepository.appStateLiveData.observeForever(Observer {
                if (it == AppState.IN_FOREGROUND) {
                    requestUserUpdate()
                }
            })
            // The first refresh runs immediately and the loop then repeats for as long as
            // mainScope is active.
            while (true) {
                requestUserUpdate()
                delay(updateUserPropsPeriod)
            }
        }
    }

    override fun requestUserUpdate() {
        logger.log("requestUserUpdate")
        // Without an access token the state is reset to signed out, with no progress, no error and
        // no user.
        if (!networkSdk().hasAccessToken()) {
            logger.log("no access token: ignore")
            _appUserLiveData.progressMutable.value = false
            _appUserLiveData.errorMutable.value = null
            _appUserLiveData.valueMutable.value = null
            return
        }

        // Prevents overlapping api4 calls: progress is set true below and cleared only when the
        // callback reports completion.
        val isProgress = _appUserLiveData.progress.value == true
        if (isProgress) {
            logger.log("user update still in progress")
            return
        }

        val currentUser = _appUserLiveData.valueMutable.value
        val appState = appLifeCycleRepository.appStateLiveData.value
        // A background refresh is skipped only once a user is loaded. For example, if the app is
        // in the background with no user yet, the fetch still runs so the first load is not
        // blocked.
        if (appState != AppState.IN_FOREGROUND && currentUser != null) {
            logger.log("app is not in foreground")
            return
        }

        _appUserLiveData.progressMutable.value = true
        _appUserLiveData.errorMutable.value = null
        networkSdk().api4Service
            .getUser()
            .enqueue(object : CallStatusListener<User> {
                override fun onChanged(
                    call: NetworkCall<User>?,
                    status: CallStatusListener.CallStatus,
                    value: User?,
                    error: NetworkError?
                ) {
                    logger.log("requestUserProperties $status ")
                    mainScope.launch {
                        // Intermediate statuses are ignored, so progress stays true until the call
                        // completes.
                        if (!status.isCompleted) return@launch
                        _appUserLiveData.progressMutable.value = false
                        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                            _appUserLiveData.errorMutable.value = null
                            val currentValue = _appUserLiveData.valueMutable.value
                            // A successful call with no body clears progress and error but keeps
                            // the previous user.
                            if (value == null) return@launch
                            get<UserDataCache>().login = value.login
                            // Merges the fetched User into the existing AppUser when there is one;
                            // otherwise it creates a new one.
                            _appUserLiveData.valueMutable.value = currentValue?.copy(value) ?: AppUser(value)
                        } else {
                            _appUserLiveData.errorMutable.value = error
                        }
                    }
                }
            })
        // Runs alongside the api4 call. Its failures are only logged and never reach errorMutable.
        mainScope.launch {
            try {
                userRepository.update()
            } catch (e: Exception) {
                logger.error(e)
            }
        }
    }

    override fun updateUser(user: User) {
        mainScope.launch {
            val currentValue = _appUserLiveData.valueMutable.value
            // Uses the same merge as a fetch but leaves progress and error untouched.
            _appUserLiveData.valueMutable.value = currentValue?.copy(user) ?: AppUser(user)
        }
    }

    override suspend fun deleteUser() {
        userRepository.deleteUser()
    }

    override val api5User: UserSlice?
        get() = userRepository.user

    override val api5UserFlow: Flow<UserSlice>
        get() = userRepository.userUpdates
}
