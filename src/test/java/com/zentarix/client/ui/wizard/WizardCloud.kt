package com.zentarix.client.ui.wizard

import android.os.Looper
import attachments.AttachmentRepository
import cloudstub.CloudServer
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import network.SdkProvider
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import vendors.VendorRepository
import app.camera.wifi.CameraWifiReconnectionRepository
import java.time.Duration

/**
 * The wizard tests' session: the cloud stand-in, an SDK signed in to it as the seeded demo user,
 * and Koin holding what the wizard's view models inject (as the app's modules register them).
 */
class WizardCloud(extra: Module = module { }) : AutoCloseable {
    val server: CloudServer = CloudServer.start(0)

    private val log = object : Logger {
        override fun debug(obj: Any?, offset: Int?, depth: Int?) = Unit
        override fun verbose(obj: Any?, offset: Int?, depth: Int?) = Unit
        override fun info(obj: Any?, offset: Int?, depth: Int?) = Unit
        override fun warn(obj: Any?, offset: Int?, depth: Int?) = Unit
    }

    val sdk = ZentarixNetworkSdk(
        null, server.url(), server.url(), server.url(), server.url(), "android-client", "oco", "2.43.4",
        ClientInfo("test", "test", "android"), 10_000, false, true, 3, false, log,
    )

    init {
        sdk.requestAccessToken("demo@example.com", "Demo-pass-2024")
        await { sdk.hasAccessToken() }
        stopKoin()
        startKoin {
            modules(module {
                single<SdkProvider> { SdkProvider { sdk } }
                single { VendorRepository() }
                single { AttachmentRepository() }
            }, extra)
        }
    }

    /** Runs the main looper until the condition holds (network answers come back on other threads). */
    fun await(timeout: Duration = Duration.ofSeconds(20), condition: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    override fun close() {
        stopKoin()
        server.stop()
    }
}

/** What the wizard's view models inject besides the repositories WizardCloud registers. */
fun wizardTestModule(): Module = module {
    single { CameraWifiReconnectionRepository() }
}
