/*
 * Builds the LoginData returned after login by combining the user's billing flag with
 * face-recognition availability. fetch delegates to a coroutineScope that first starts a
 * Main-dispatcher job reading the user record. It then picks one of three paths, depending on
 * whether the face-recognition cache already has values and whether an api5 service exists. On a
 * cache miss with a service, it queries subscriptions and camera services, writes both results
 * into the cache and returns them; on a cache hit it reuses the cached camera flag; otherwise both
 * flags are false. Every path takes the user from api5UserFlow's first emission.
 */
package com.zentarix.client.utility.kt

import app.api.UserRepository
import app.ui.common.awaitFirstResult
import app.ui.common.hasValue
import com.zentarix.client.common.AsyncFetcher
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import login.LoginData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class AfterLoginDataFetcherImpl(
    private val userDataCache: UserDataCache,
    private val camerasProvider: CamerasProvider,
) : AsyncFetcher, KoinComponent {

    private val userRepository: UserRepository by inject()

    private val logger: Logger by inject()

    override suspend fun fetch(): LoginData {
        return fetchAfterLoginData(userDataCache, camerasProvider)
    }

    private suspend fun fetchAfterLoginData(
        userDataCache: UserDataCache,
        camerasProvider: CamerasProvider,
    ): LoginData = coroutineScope {

        // Started before the face-recognition checks so the user lookup runs alongside them; a
        // missing access token makes this child throw, which fails the whole coroutineScope.
        val fixedBillingTariff = async(Dispatchers.Main) {
            if (!get<ZentarixNetworkSdk>().hasAccessToken()) {
                throw IllegalStateException("cannot fetch data")
            }

            val user = userRepository.appUserLiveData
            // A refresh is requested only when the LiveData holds no value yet; otherwise the
            // existing value is awaited directly.
            if (!user.hasValue()) {
                userRepository.requestUserUpdate()
            }

            // True when userBilling is false or the user or its billing is null, e.g.
            // userBilling=true yields false.
            !(user.awaitFirstResult()?.user?.userBilling ?: false)
        }

        val faceRecognitionCache = userDataCache.faceRecognitionCache
        val faceRecognitionHasValues = faceRecognitionCache.hasValues()
        logger.log(
            "FACE_MASTER hasValues=$faceRecognitionHasValues, " +
                    "1=${faceRecognitionCache.hasCamerasWithFaceTariff()}, " +
                    "2=${faceRecognitionCache.hasSubscriptionForFaceGalleries()}"
        )
        val api5Service = createZentarixNetworkSdk().api5Service
        if (api5Service != null && !faceRecognitionHasValues) {
            val subscriptions =
                api5Service.findFaceEventsSubscription(
                    limit = 1,
                    ownerId = createZentarixNetworkSdk().accessToken?.ownerId?.toString(),
                ).fetchCallAsync()
            // Runs concurrently with the subscription request; awaitServers must finish before
            // hasActiveService is checked.
            val hasCameraWithFaceTariff = async {
                camerasProvider.awaitServers()
                camerasProvider.hasActiveService("face_recognition")
            }
            val hasSubscription = hasCameraWithFaceTariff.await()
            logger.log("FACE_MASTER hasSubscriptionForFaceGalleries: $hasSubscription")
            val subList = subscriptions.await()
            logger.log("FACE_MASTER subscriptionsList: ${subList?.size}")
            val fixedBillingTariffEnabled =
                fixedBillingTariff.await()
            logger.log("hasFixedBillingTariffSync: $fixedBillingTariffEnabled")

            // A null subscription list is stored as false, the same as an empty one.
            faceRecognitionCache.setSubscriptionForFaceGalleries(subList?.isNotEmpty() ?: false)
            faceRecognitionCache.setCamerasWithFaceTariff(hasSubscription)

            return@coroutineScope LoginData(
                user = userRepository.api5UserFlow.first(),
                fixedBillingTariffEnabled = fixedBillingTariffEnabled,
                hasCamerasWithFaceRecognition = hasSubscription,
            )
        } else if (faceRecognitionHasValues) {
            // Face recognition state is already cached, no need to query it again
            val fixedBillingTariffEnabled = fixedBillingTariff.await()
            logger.log("hasFixedBillingTariffSync: $fixedBillingTariffEnabled")

            return@coroutineScope LoginData(
                user = userRepository.api5UserFlow.first(),
                fixedBillingTariffEnabled = fixedBillingTariffEnabled,
                hasCamerasWithFaceRecognition = faceRecognitionCache.hasCamerasWithFaceTariff(),
            )
        } else {
            // fixedBillingTariff is not awaited here, but coroutineScope still waits for its
            // child, so a missing access token still fails the call.
            return@coroutineScope LoginData(
                user = userRepository.api5UserFlow.first(),
                fixedBillingTariffEnabled = false,
                hasCamerasWithFaceRecognition = false,
            )
        }
    }
}
