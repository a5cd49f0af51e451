/*
 * Loads the customer cloud list from the network SDK on demand and publishes it as an async value
 * with progress and error parts. Progress is set before the coroutine launches, so another call
 * made before the load finishes is ignored.
 */
package com.zentarix.client.model.data

import app.api.CloudInfoRepository
import logging.Logger
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.isInProgress
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CloudInfo
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class CloudInfoRepositoryImpl(
    private val logger: Logger,
    dispatchersProvider: ScopeProvider
) : CloudInfoRepository, KoinComponent {

    private val cloudInfoMutableLiveData: MutableAsyncLiveData<List<CloudInfo>> = MutableAsyncLiveData()
    override val cloudInfoLiveData: AsyncLiveData<List<CloudInfo>>
        get() = cloudInfoMutableLiveData

    private val mainScope = dispatchersProvider.toScope()

    override fun requestCloudInfoUpdate() {
        if (cloudInfoMutableLiveData.isInProgress()) {
            logger.info("requestCloudInfoUpdate ignore, request in progress")
            return
        }
        cloudInfoMutableLiveData.progressMutable.value = true
        mainScope.launch {
            try {
                // On success the list is replaced and any earlier error is cleared.
                cloudInfoMutableLiveData.valueMutable.value = createZentarixNetworkSdk().customerClouds.executeAsync()
                cloudInfoMutableLiveData.errorMutable.value = null
            } catch (e: Exception) {
                // Any other exception is wrapped in ExceptionError, so the published error is
                // always a NetworkError. The previous list is kept.
                cloudInfoMutableLiveData.errorMutable.value = e as? NetworkError ?: ExceptionError(e)
                logger.error(e)
                e.printStackTrace()
            }
            // Progress is cleared on both paths, which lets the next request run.
            cloudInfoMutableLiveData.progressMutable.value = false
        }
    }
}
