/*
 * Builds a fresh ZentarixNetworkSdk from the cached user data, to replace an earlier instance. The
 * server URLs come from the cached cloud info when there is one, and otherwise from build-config
 * defaults. Listeners are detached from the old SDK before the new one is built, and attached to
 * the new SDK only after it exists, so only the current SDK reports token and global call events.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.BuildConfig
import com.zentarix.client.common.NetworkSdkFactory as ZentarixNetworkSdkFactory
import com.zentarix.client.model.LogoutObserver
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.HttpLogLevel
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import java.io.File
import app.api.CloudInfoRepository
import org.koin.core.component.KoinComponent
import logging.Logger
import holders.CloudInfoHolder

/**
 * Five minutes, so 300,000 ms, passed to the SDK as its read timeout.
 */
private const val READ_TIMEOUT_MILLIS = 5 * 60 * 1000

class NetworkSdkFactory(
    private val cloudInfoHolder: CloudInfoHolder<CloudInfo>,
    private val userDataCache: UserDataCache,
    private val applicationContext: Context,
    private val onAccessTokenCallback: CallStatusListener<AccessToken>,
    private val globalCallListener: LogoutObserver,
    private val cloudInfoRepository: CloudInfoRepository,
    private val clientInfo: ClientInfo,
    private val logger: Logger,
    private val useStetho: Boolean,
): ZentarixNetworkSdkFactory, KoinComponent {

    override fun replaceSdk(oldZentarixNetworkSdk: ZentarixNetworkSdk?, initPlayer: Boolean): ZentarixNetworkSdk {
        cloudInfoHolder.set(userDataCache.cloudInfo)

        val credentials = userDataCache.credentials
        logger.log("Init for user: ${userDataCache.login}")

        val logLevel = HttpLogLevel.NONE

        var api4ServerUrl: String
        var videoServerUrl: String
        // The customer clouds URL always comes from the build config, whether or not a cloud is
        // cached.
        val customerCloudsUrl: String = BuildConfig.ZENTARIX_BASE_URL["customerClouds"] as String
        var api5ServerUrl: String?
        val cloudInfo = userDataCache.cloudInfo
        // With a cached cloud, its API v4 host serves both the API and video URLs, and the v5 host
        // may be absent.
        if (cloudInfo != null) {
            api4ServerUrl = cloudInfo.api4Host.trim()
            videoServerUrl = cloudInfo.api4Host.trim()
            api5ServerUrl = cloudInfo.api5Host?.trim()
        } else {
            api4ServerUrl = BuildConfig.ZENTARIX_BASE_URL["api"] as String
            videoServerUrl = BuildConfig.ZENTARIX_BASE_URL["streaming"] as String
            api5ServerUrl = null

            // Only the API v5 host is taken from the default cloud
            val cloudInfo = cloudInfoRepository.cloudInfoLiveData.getValue().value
            // If the repository holds nothing or has no cloud with id "default", the v5 URL stays
            // null and the SDK is built without it.
            cloudInfo?.firstOrNull { it.id == "default" }?.let {
                api5ServerUrl = it.api5Host
            }
        }

        // Failures while detaching are swallowed, so a broken old SDK cannot stop its replacement.
        oldZentarixNetworkSdk?.apply {
            try {
                unsubscribe(onAccessTokenCallback)
                globalCallObservable.unsubscribe(globalCallListener)
            } catch (e: Exception) {
                // do nothing
            }
        }

        // The old SDK's token wins over the cached credentials' token.
        val accessToken = oldZentarixNetworkSdk?.accessToken ?: credentials?.accessToken

        val zentarixNetworkSdk = ZentarixNetworkSdk(
            accessToken,
            api4ServerUrl.normalizeUrl(),
            videoServerUrl.normalizeUrl(),
            customerCloudsUrl.normalizeUrl(),
            api5ServerUrl?.normalizeUrl(),
            "android-client",
            "oco",
            "2.43.4",
            clientInfo,
            READ_TIMEOUT_MILLIS,
            true,
            true,
            3,
            true,
            logger,
            oldZentarixNetworkSdk,
            forLogin = true,
            applicationContext.applicationInfo.dataDir.let(::File),
            logLevel,
            useStetho
        )

        logger.log("EXPRD credentials from cache loaded")

        // The player SDK is set up only on request, after the network SDK exists.
        if (initPlayer) {
            ZentarixVlcPlayerSdk.initializeDefault(applicationContext)
        }

        zentarixNetworkSdk.apply {
            subscribe(onAccessTokenCallback)
            globalCallObservable.subscribe(globalCallListener)
        }

        return zentarixNetworkSdk
    }

    private fun String.normalizeUrl(): String {
        val trimmed = trim()
        val scheme = when {
            trimmed.startsWith("http://") -> {
                return trimmed
            }

            trimmed.startsWith("https://") -> {
                return trimmed
            }

            else -> {
                "https://" // TODO need to parse scheme instead of hardcoding
            }
        }
        return scheme + trimmed
    }

}
