package com.zentarix.feature.banner

import android.os.Looper
import cloudstub.CloudServer
import com.zentarix.client.di.bannerModule
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Job 50: the banner manager of the program's banner module shows the banners the server gives:
 * before sign-in the public ones, after sign-in the user's; a banner read by the user goes away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloudBannersTest {
    private val server = CloudServer.start(0)
    private val log = object : Logger {
        override fun debug(obj: Any?, offset: Int?, depth: Int?) {}
        override fun verbose(obj: Any?, offset: Int?, depth: Int?) {}
        override fun info(obj: Any?, offset: Int?, depth: Int?) {}
        override fun warn(obj: Any?, offset: Int?, depth: Int?) {}
    }
    private val sdk = ZentarixNetworkSdk(
        null, server.url(), server.url(), server.url(), server.url(),
        "android-client", "oco", "2.43.4", ClientInfo("test-device", "test", "android"),
        15_000, true, true, 3, true, log,
    )

    @After
    fun down() {
        stopKoin()
        server.stop()
    }

    private fun manager(): BannerManager {
        stopKoin()
        startKoin { modules(bannerModule, module { single { sdk } }) }
        return GlobalContext.get().get()
    }

    private fun BannerManager.shownIds(count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val ids = runBlocking { getBanners(mode).first() }.map { it.id }
            if (ids.size == count || System.currentTimeMillis() > deadline) return ids
            Thread.sleep(50)
        }
    }

    @Test
    fun publicBannersBeforeSignInAndTheUsersAfter() {
        val manager = manager()
        manager.onCloudInfoReceived()
        assertEquals(listOf("b-welcome"), manager.shownIds(1))

        sdk.requestAccessToken("demo@example.com", "Demo-pass-2024")
        while (!sdk.hasAccessToken()) Thread.sleep(20)
        manager.mode = BannerManager.Mode.AUTHORIZED
        manager.onCloudInfoReceived()
        assertEquals(listOf("b-welcome", "b-plan"), manager.shownIds(2))

        // Closing a banner marks it read at the server: gone now and on the next start.
        runBlocking { manager.getBanners(manager.mode).first() }.first { it.id == "b-plan" }.onDismissed()
        assertEquals(listOf("b-welcome"), manager.shownIds(1))
        Thread.sleep(1000)
        val next = manager()
        next.mode = BannerManager.Mode.AUTHORIZED
        next.onCloudInfoReceived()
        assertEquals(listOf("b-welcome"), next.shownIds(1))
    }
}
