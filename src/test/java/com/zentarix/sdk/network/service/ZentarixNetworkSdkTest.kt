/*
 * Signs in, refreshes tokens, lists cameras and renames one through the network SDK against a
 * CloudServer that runs locally. JUnit builds a new instance for every test, so every test gets
 * its own server and SDK, and stop ends that server afterwards. signIn subscribes a listener, asks
 * for a token, polls with waitFor until the call either fails or leaves a token, and then
 * unsubscribes, so later calls in the same test are not recorded.
 */
package com.zentarix.sdk.network.service

import cloudstub.CloudServer
import com.google.gson.JsonParser
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.logger.SdkLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The real network SDK against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZentarixNetworkSdkTest {
    private val server = CloudServer.start(0)
    /**
     * All three base URLs point at the same local server.
     */
    private val sdk = ZentarixNetworkSdk(
        null, server.url(), server.url(), server.url(), null,
        "android-client", "oco", "2.43.4", ClientInfo("test-device", "test", "android"),
        15_000, true, true, 3, true, SdkLogger,
    )

    @After
    fun stop() = server.stop()

    /**
     * Returns the error of a failed call, or null once the SDK holds a token. If neither happens
     * within 10 s, waitFor fails the test.
     */
    private fun signIn(password: String): NetworkError? {
        var failure: NetworkError? = null
        val listener = CallStatusListener<AccessToken> { _, status, _, error -> if (status == CallStatusListener.CallStatus.FAILED) failure = error }
        sdk.subscribe(listener)
        sdk.requestAccessToken("demo@example.com", password)
        waitFor { failure != null || sdk.hasAccessToken() }
        sdk.unsubscribe(listener)
        return failure
    }

    @Test
    fun signInRefreshCameraListAndRenameReadBack() {
        // null means the password was accepted.
        assertEquals(null, signIn("Demo-pass-2024"))
        waitFor { sdk.hasAccessToken() }
        // Kept so the forced refresh can be shown to issue a different token.
        val first = sdk.accessTokenId

        val refreshed = CountDownLatch(1)
        // The latch counts down only when the callback reports success with no error, so await
        // returns false after 10 s otherwise and the assertion fails.
        sdk.runWithFreshAccessToken(true) { _, error, ok -> if (ok && error == null) refreshed.countDown() }
        assertTrue(refreshed.await(10, TimeUnit.SECONDS))
        assertNotEquals(first, sdk.accessTokenId)

        val servers = sdk.api4Service.getCameras().execute()
        assertTrue(servers.flatMap { it.cameras }.any { it.name == "Front door" })

        sdk.api5Service!!.renameCamera("srvgarage02:1", "Side gate").execute()
        val camera = JsonParser.parseString(sdk.api5Service!!.getRawCamera("srvgarage02:1").execute()).asJsonObject
        assertEquals("Side gate", camera.get("name").asString)
    }

    /** A log-out while a token refresh is on its way stays: the refreshed token doesn't sign the user back in. */
    @Test
    fun signOutDuringARefreshStaysSignedOut() {
        assertEquals(null, signIn("Demo-pass-2024"))
        val done = CountDownLatch(1)
        var valid: Boolean? = null
        // The latch also makes the callback's write to valid visible to this thread once await
        // returns.
        sdk.runWithFreshAccessToken(true) { _, _, ok -> valid = ok; done.countDown() }
        // clear runs right after the refresh is started and before its callback, so the refresh is
        // still on its way when the user signs out.
        sdk.clear()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertFalse(sdk.hasAccessToken())
        assertEquals(false, valid)
    }

    @Test
    fun wrongPasswordIsRefusedAsACredentialsError() {
        val refused = signIn("wrong-password")
        // The message shows the refused error if it is not a credentials AuthError.
        assertTrue(refused.toString(), refused is AuthError && refused.isCredentialsError())
        assertFalse(sdk.hasAccessToken())
    }

    /**
     * Polls every 20 ms for up to 10 s, then checks the condition once more and asserts it, so a
     * timeout fails the test instead of passing silently.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(condition())
    }
}
