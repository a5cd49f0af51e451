package com.zentarix.client

import android.os.Looper
import app.api.CloudInfoRepository
import app.archive.AuthController
import cloudstub.CloudServer
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.core.context.stopKoin
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/**
 * Test wiring of the app area's tests: the cloud stand-in on the address the app's BuildConfig
 * points at, and the demo user signed in through the app's own AuthController.
 */
object AppCloud {
    fun start(): CloudServer = CloudServer.start(URI(BuildConfig.CLOUD_URL).port)

    fun signIn(): ZentarixNetworkSdk {
        // As on the login screen: the app has its cloud list (and the SDK rebuilt for it) first.
        awaitTrue { GlobalContext.get().get<CloudInfoRepository>().cloudInfoLiveData.value.value }
        GlobalContext.get().get<AuthController>().logInUsingPassword("demo@example.com", "Demo-pass-2024")
        val sdk = awaitTrue { GlobalContext.get().createZentarixNetworkSdk().takeIf { it.hasAccessToken() } }
        // and, as before the app opens its main screen, its after-login actions are done (they clear
        // the cameras and folders a previous user left).
        awaitTrue { GlobalContext.get().get<UserDataCache>().login?.takeIf { it == "demo@example.com" } }
        return sdk
    }

    /** Runs the main looper until [value] gives non-null (coroutines and network calls run meanwhile). */
    fun <T : Any> awaitTrue(timeoutMs: Long = 30_000, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}

/**
 * Base of the tests that start the App: the cloud stand-in up for the test class, and the App's Koin
 * stopped after each test.
 */
abstract class AppCloudTest {
    companion object {
        lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun stopApp() { stopKoin() }
}
