package com.zentarix.client.services.firebase.fcm

import app.archive.AuthController
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonArray
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import com.zentarix.client.start.StartTestApp
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The FCM subscription worker registers the push token at the cloud; logout drops it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class FcmWorkersTest : AppCloudTest() {

    @Suppress("UNCHECKED_CAST")
    private fun subscriptions(): JsonArray =
        server.store().javaClass.getDeclaredField("pushSubscriptions").apply { isAccessible = true }.get(server.store()) as JsonArray

    @Test
    fun subscriptionWorkerRegistersTokenAndLogoutDeletesIt() {
        val token = FirebaseMessaging.getInstance().token.result
        // Signing in schedules the subscription worker.
        AppCloud.signIn()

        val subscription = AppCloud.awaitTrue { subscriptions().firstOrNull()?.asJsonObject }
        assertEquals(token, subscription.get("token").asString)
        assertEquals("com.example.cloudclient", subscription.get("app_id").asString)

        GlobalContext.get().get<AuthController>().logout()
        // The unsubscription worker deletes the token, so the next one differs.
        AppCloud.awaitTrue { FirebaseMessaging.getInstance().token.result.takeIf { it != token } }
    }
}
