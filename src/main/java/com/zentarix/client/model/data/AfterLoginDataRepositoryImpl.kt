/*
 * Loads the data that follows a login into an observable holder with separate progress, error and
 * value parts. Each request first checks the network SDK for an access token. Without one, any
 * running load is cancelled and all three parts are reset. With one, a coroutine on the given
 * scope fetches the data unless a load is already in progress.
 */
package com.zentarix.client.model.data

import app.api.LoginDataRepository
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import com.zentarix.client.common.AsyncFetcher
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import login.LoginData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger

class AfterLoginDataRepositoryImpl(
    private val dispatcher: ScopeProvider,
    private val afterLoginDataFetcher: AsyncFetcher
) : LoginDataRepository, KoinComponent {

    /**
     * Kept only so a later no-token request can cancel the running load.
     */
    private var lastJob: Job? = null
    private val log: Logger by inject()

    private val _afterLoginDataLiveData = MutableAsyncLiveData<LoginData>()
    override val afterLoginDataLiveData: AsyncLiveData<LoginData> = _afterLoginDataLiveData

    private val mainScope = dispatcher.toScope()

    override fun requestLoginDataUpdate() {
        log.debug("requestLoginDataUpdate")

        // Checked on every request, so a logout followed by a new request empties the holder, even
        // mid-load.
        if (!createNetworkSdk().hasAccessToken()) {
            log.debug("no token, clearing user data")
            // The cancelled job's finally block also sets progress to false, matching the reset
            // below.
            lastJob?.cancel()
            _afterLoginDataLiveData.progressMutable.value = false
            _afterLoginDataLiveData.errorMutable.value = null
            _afterLoginDataLiveData.valueMutable.value = null
            return
        }

        // Requests arriving while a load is running are dropped, not queued, so they cause no
        // refetch.
        if (_afterLoginDataLiveData.progressMutable.value == true) {
            log.debug("updating currently in progress, ignore")
            return
        }

        lastJob = mainScope.launch {
            log.debug("FACE_MASTER prepared")
            _afterLoginDataLiveData.progressMutable.value = true
            _afterLoginDataLiveData.errorMutable.value = null
            try {
                try {
                    _afterLoginDataLiveData.valueMutable.value = afterLoginDataFetcher.fetch()
                    _afterLoginDataLiveData.errorMutable.value = null
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Network errors are kept as they are, and any other exception is wrapped in
                    // ExceptionError. The previous value is left in place, so observers may see
                    // old data together with the error.
                    _afterLoginDataLiveData.errorMutable.value =
                        (e as? NetworkError) ?: ExceptionError(e)
                }
            } finally {
                // Runs on success, failure and cancellation, so progress never stays true and
                // later requests are not blocked.
                _afterLoginDataLiveData.progressMutable.value = false
            }
        }
    }
}
