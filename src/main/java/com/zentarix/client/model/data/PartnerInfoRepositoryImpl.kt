/*
 * Fetches partner info from the network SDK and publishes its value, progress and error through
 * one async live data. A refresh is requested on app lifecycle state CREATED or by a direct call.
 * The SDK callback can fire more than once per call, and each firing moves onto the provider's
 * scope before it touches the live data.
 */
package com.zentarix.client.model.data

import app.api.PartnerInfoRepository
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class PartnerInfoRepositoryImpl(
    dispatchersProvider: ScopeProvider,
    appLifeCycleRepository: AppLifeCycleRepository,
) : PartnerInfoRepository, KoinComponent {

    private val logger: Logger by inject()
    private val mainScope = dispatchersProvider.toScope()

    /**
     * Fallback error used when a call fails without reporting its own error.
     */
    private val partnerInfoError = AuthError(400, "BAD_REQUEST", "partner info error")
    private val _partnerInfoLiveData = MutableAsyncLiveData<PartnerInfo>()
    override val partnerInfoLiveData: AsyncLiveData<PartnerInfo>
        get() = _partnerInfoLiveData

    init {
        mainScope.launch {
            // Refresh partner info whenever the app reaches the CREATED state
            appLifeCycleRepository.appStateLiveData.observeForever {
                if (it == AppState.CREATED) {
                    requestPartnerInfoUpdate()
                }
            }
        }
    }

    override fun requestPartnerInfoUpdate() {
        logger.debug("requestPartnerInfoUpdate")
        // Skips the request while the progress flag is set, but that flag is raised only once the
        // callback reports a non-completed status.
        if (_partnerInfoLiveData.progressMutable.value == true) return
        createNetworkSdk().api4Service.getPartnerInfo("oco").enqueue(object : CallStatusListener<PartnerInfo> {
            override fun onChanged(
                call: NetworkCall<PartnerInfo>?,
                status: CallStatus,
                value: PartnerInfo?,
                error: NetworkError?
            ) {
                // Moves onto the provider's scope so that every live data write happens there,
                // whatever thread the SDK calls back on.
                mainScope.launch {
                    if (status.isCompleted) {
                        _partnerInfoLiveData.progressMutable.value = false
                        if (status == CallStatus.SUCCEEDED) { // Ok
                            _partnerInfoLiveData.valueMutable.value = value
                            // A success replaces the value and clears the error, while a failure
                            // below leaves the last good value in place.
                            _partnerInfoLiveData.errorMutable.value = null
                        } else { // error
                            _partnerInfoLiveData.errorMutable.value = error ?: partnerInfoError
                        }
                    } else {
                        // Any status that is not completed counts as in progress and clears a
                        // stale error from an earlier attempt.
                        _partnerInfoLiveData.progressMutable.value = true
                        _partnerInfoLiveData.errorMutable.value = null
                    }
                }
            }
        })
    }
}
