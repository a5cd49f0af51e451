package com.zentarix.client.ui.cameras

import cloudstub.CloudServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import network.SdkProvider
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Test wiring for the camera screens' tests: the cloud stand-in on a free port, a network SDK
 * pointed at it and signed in as the seeded demo user, and Koin holding that SDK (as the app's
 * SdkProvider) plus whatever [extra] modules a test needs.
 */
class CloudSession(vararg extra: Module) : AutoCloseable {
    val server: CloudServer = CloudServer.start(0)

    val log = object : Logger {
        override fun debug(obj: Any?, offset: Int?, depth: Int?) {}
        override fun verbose(obj: Any?, offset: Int?, depth: Int?) {}
        override fun info(obj: Any?, offset: Int?, depth: Int?) {}
        override fun warn(obj: Any?, offset: Int?, depth: Int?) = println("W: $obj")
    }

    val sdk = ZentarixNetworkSdk(
        null, server.url(), server.url(), server.url(), null,
        "android-client", "oco", "2.43.4", ClientInfo("test-device", "test", "android"),
        15_000, true, true, 3, true, log,
    )

    init {
        System.setProperty("zentarix.cloud.url", server.url())
        sdk.requestAccessToken("demo@example.com", "Demo-pass-2024")
        val deadline = System.currentTimeMillis() + 10_000
        while (!sdk.hasAccessToken() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        check(sdk.hasAccessToken()) { "demo user did not sign in" }
        stopKoin()
        startKoin {
            modules(module {
                single<SdkProvider> { SdkProvider { sdk } }
                single<Logger> { log }
            })
            modules(*extra)
        }
    }

    /** The camera as the server holds it now (API v5 cameras/{id}?op=GET). */
    fun camera(cameraId: String): JsonObject =
        JsonParser.parseString(sdk.api5Service!!.getRawCamera(cameraId).execute()).asJsonObject

    /** The demo user's notification settings of a camera. */
    fun notificationSettings(cameraId: String): JsonObject =
        JsonParser.parseString(sdk.api5Service!!.getRawNotificationSettings(cameraId, null).execute()).asJsonObject

    override fun close() {
        stopKoin()
        server.stop()
    }
}
