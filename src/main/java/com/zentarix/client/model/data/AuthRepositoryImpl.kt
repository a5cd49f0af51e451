/*
 * Tracks whether the app holds a usable access token and publishes this as an async value with
 * separate progress, error and value parts. On construction it subscribes to the network SDK's
 * token call status events and then runs a first token check. Both the event handling and the
 * check post their state changes to one coroutine scope. PREPARED events mark progress, FAILED
 * events record the error, and SUCCEEDED events persist the new token into the stored credentials.
 * checkAccessToken re-validates a stored token by requesting it from the API by its id.
 */
package com.zentarix.client.model.data

import app.api.AuthStateRepository
import logging.Logger
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.CredentialsProvider
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.model.NullNetworkError
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.kt.awaitState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AuthRepositoryImpl(
    dispatchersProvider: ScopeProvider,
    private val credentialsPersister: CredentialsProvider
) : AuthStateRepository, KoinComponent {

    private val logger: Logger by inject()
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the scope, so later
     * events and checks can still run.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.scope)

    private val _mutableAuthStateLiveData = MutableAsyncLiveData<Boolean>()
    /**
     * Read-only view of the same object whose progress, error and value fields this class writes.
     */
    override val authStateLiveData: AsyncLiveData<Boolean> = _mutableAuthStateLiveData

    private var shouldSkipAuthEvent = false

    init {
        createZentarixNetworkSdk().subscribe(object : CallStatusListener<AccessToken> {

            override fun onChanged(
                call: NetworkCall<AccessToken>?,
                status: CallStatusListener.CallStatus,
                value: AccessToken?,
                error: NetworkError?
            ) {
                logger.info(
                    "onChanged, status = $status, value =${value?.let { "<hidden>" }} error =$error " +
                            "shouldSkipAuthEvent = $shouldSkipAuthEvent"
                )
                if (shouldSkipAuthEvent) return
                // The listener only logs and launches, so every state write runs on the scope's
                // dispatcher instead of the listener's calling thread.
                mainScope.launch {
                    when (status) {
                        CallStatusListener.CallStatus.PREPARED -> {
                            logger.info("changing state to PREPARED")
                            _mutableAuthStateLiveData.progressMutable.value = true
                            _mutableAuthStateLiveData.errorMutable.value = null
                        }
                        CallStatusListener.CallStatus.FAILED -> {
                            logger.info("changing state to FAILED")
                            _mutableAuthStateLiveData.progressMutable.value = false
                            _mutableAuthStateLiveData.errorMutable.value = error ?: NullNetworkError
                            // After a failure, value is still true when the SDK keeps a token, so
                            // a failed refresh does not by itself switch the state to false.
                            _mutableAuthStateLiveData.valueMutable.value = createZentarixNetworkSdk().hasAccessToken()
                        }
                        CallStatusListener.CallStatus.SUCCEEDED -> {
                            logger.info("changing state to SUCCEEDED")
                            if (createZentarixNetworkSdk().hasAccessToken()) {
                                // When nothing is persisted yet, the update starts from
                                // AppUserCredentials(null); otherwise the existing credentials are
                                // copied and only accessToken is replaced.
                                val credentials = credentialsPersister.credentials ?: AppUserCredentials(null)
                                credentialsPersister.credentials = credentials.copy(accessToken = value)
                                _mutableAuthStateLiveData.progressMutable.value = false
                                _mutableAuthStateLiveData.errorMutable.value = null
                                _mutableAuthStateLiveData.valueMutable.value = true
                            } else {
                                logger.info("but token is null")
                                _mutableAuthStateLiveData.progressMutable.value = false
                                _mutableAuthStateLiveData.errorMutable.value = null
                                _mutableAuthStateLiveData.valueMutable.value = false
                            }
                        }
                        else -> Unit
                    }
                }
            }

        })
        // Runs the first check right after subscribing; until that check or an event sets it, the
        // value stays unset.
        checkAccessToken()
    }

    override fun checkAccessToken() {
        // Returns early while progress is true, whether a PREPARED event or an earlier check set
        // it.
        if (_mutableAuthStateLiveData.progressMutable.value == true) {
            logger.info("token is still updating")
            return
        }
        mainScope.launch {
            val tokenService = createZentarixNetworkSdk()

            val token = tokenService.accessToken
            logger.info("init, token = ${token?.let { "<hidden>" }}")
            // With no stored token, the value becomes false and the progress and error fields are
            // left as they were.
            if (token == null) {
                _mutableAuthStateLiveData.valueMutable.value = false
                return@launch
            }

            logger.info("starting")
            _mutableAuthStateLiveData.progressMutable.value = true

            // A null api5Service gives a null state, which falls into the failure branch and
            // records NullNetworkError.
            val state =
                tokenService.api5Service?.getAccessToken(token.id)?.awaitState()
            if (state?.status == CallStatusListener.CallStatus.SUCCEEDED) {
                _mutableAuthStateLiveData.errorMutable.value = null
                _mutableAuthStateLiveData.valueMutable.value = true
                _mutableAuthStateLiveData.progressMutable.value = false
            } else {
                logger.error("token update failed")
                state?.networkError?.let {
                    it.printStackTrace()
                    logger.error(it)
                }
                _mutableAuthStateLiveData.errorMutable.value = state?.networkError ?: NullNetworkError
                // Uses the same fallback as the FAILED event: the value reflects whether the SDK
                // still holds a token.
                _mutableAuthStateLiveData.valueMutable.value = createZentarixNetworkSdk().hasAccessToken()
                _mutableAuthStateLiveData.progressMutable.value = false
            }
        }
    }

    override fun nullifyError() {
            // Clearing the error is posted to mainScope like every other state write.
            mainScope.launch {
                _mutableAuthStateLiveData.setError(null)
            }
    }
}
