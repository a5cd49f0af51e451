package com.zentarix.client.ui.facerecognition

import android.os.Looper
import cloudstub.CloudServer
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import network.SdkProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Job 15, face-recognition requests: the connection request form sends the contact the user left
 * to the cloud as the signed-in user; a contact that fails the checks is not sent, and without a
 * session the send ends in an error instead of a success.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FacesConnectionRequestTest {

    private lateinit var server: CloudServer
    private lateinit var sdk: ZentarixNetworkSdk

    private val log = object : Logger {
        override fun debug(obj: Any?, offset: Int?, depth: Int?) {}
        override fun verbose(obj: Any?, offset: Int?, depth: Int?) {}
        override fun info(obj: Any?, offset: Int?, depth: Int?) {}
        override fun warn(obj: Any?, offset: Int?, depth: Int?) {}
    }

    @Before
    fun startCloud() {
        server = CloudServer.start(0)
        sdk = ZentarixNetworkSdk(
            null, server.url(), server.url(), server.url(), null,
            "android-client", "oco", "2.43.4", ClientInfo("test-device", "test", "android"),
            15_000, true, true, 3, true, log,
        )
        stopKoin()
        startKoin { modules(module { single<SdkProvider> { SdkProvider { sdk } }; single<Logger> { log } }) }
    }

    @After
    fun stopCloud() {
        stopKoin()
        server.stop()
    }

    private fun signIn() {
        sdk.requestAccessToken("demo@example.com", "Demo-pass-2024")
        await { sdk.hasAccessToken() }
    }

    private fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun form(email: String) = FacesFeedbackViewModel().apply {
        name.value = "Ann Lee"
        phone.value = "+1 555 0100"
        this.email.value = email
    }

    @Test
    fun connectionRequestReachesTheCloud() {
        signIn()
        val request = form("ann@example.com")
        request.send()
        assertEquals(true, request.state.loading.value)
        await { request.state.loading.value == false }
        assertNull(request.state.error.value)
        assertEquals(true, request.state.success.value)

        // Leaving the screen forgets the success, so coming back does not report it again.
        request.onLeaveScreen()
        assertEquals(false, request.state.success.value)
    }

    @Test
    fun contactFailingTheChecksIsNotSent() {
        signIn()
        val request = form("ann-at-example")
        request.phone.value = "12"
        request.send()
        assertEquals(true, request.emailError.value)
        assertEquals(true, request.phoneError.value)
        assertEquals(false, request.nameError.value)
        assertEquals(false, request.state.loading.value)
        assertEquals(false, request.state.success.value)
    }

    @Test
    fun withoutSessionTheRequestFails() {
        val request = form("ann@example.com")
        request.send()
        await { request.state.loading.value == false }
        assertTrue(request.state.error.value != null)
        assertEquals(false, request.state.success.value)
    }
}
