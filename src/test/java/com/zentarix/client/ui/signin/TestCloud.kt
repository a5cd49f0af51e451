package com.zentarix.client.ui.signin

import android.os.Looper
import cloudstub.CloudServer
import com.zentarix.client.BuildConfig
import java.net.ServerSocket
import java.net.URI
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The cloud stand-in for the account tests: on a free port named through zentarix.cloud.url before
 * BuildConfig is first read (or on the port BuildConfig already holds), and a wait that keeps the
 * main looper running while the app's calls go out and come back.
 */
object TestCloud {
    fun configure() {
        if (System.getProperty("zentarix.cloud.url") == null) {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("zentarix.cloud.url", "http://127.0.0.1:$port/")
        }
    }

    fun start(): CloudServer {
        configure()
        return CloudServer.start(URI(BuildConfig.CLOUD_URL).port)
    }

    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The looper's clock moves on too, so delayed main-thread work (coroutine delays) runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
