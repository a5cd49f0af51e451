package com.zentarix.feature.banner

import android.app.Activity
import app.banner.EmailConfirmationBanner
import app.banner.PilotBanner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.start.StartTestApp
import com.zentarix.feature.banner.data.BannerManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The banners are what the server says: before sign-in its public ones; after sign-in the
 * user's and, when the user's options ask for it, the e-mail confirmation banner first (the pilot
 * banner stays off); a closed cloud banner is marked read at the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class BannersTest : AppCloudTest() {
    private fun demoUser(): JsonObject {
        val users = server.store().javaClass.getDeclaredField("users").apply { isAccessible = true }.get(server.store()) as JsonArray
        return users.map { it.asJsonObject }.first { it["id"].asString == "1001" }
    }

    private fun shown(mode: BannerManager.Mode) =
        runBlocking { GlobalContext.get().get<BannerManager>().getBanners(mode).first() }

    @Test
    fun serverBannersBeforeAndAfterSignInAndAClosedOneIsRead() {
        demoUser()["profile"].asJsonObject["options"].asJsonObject.addProperty("mobile_apps>android>email_verification_banner>enabled", true)
        // The app in the foreground (the banners follow the process lifecycle).
        Robolectric.buildActivity(Activity::class.java).setup()
        AppCloud.awaitTrue { shown(BannerManager.Mode.STATIC).map { it.id }.takeIf { it == listOf("b-welcome") } }
        AppCloud.signIn()

        val ids = AppCloud.awaitTrue { shown(BannerManager.Mode.AUTHORIZED).map { it.id }.takeIf { "b-plan" in it && EmailConfirmationBanner.bannerId in it } }
        assertEquals(EmailConfirmationBanner.bannerId, ids.first())
        assertFalse(PilotBanner.bannerId in ids)

        shown(BannerManager.Mode.AUTHORIZED).first { it.id == "b-plan" }.onDismissed()
        AppCloud.awaitTrue { demoUser()["read_banners"]?.asJsonArray?.takeIf { it.any { id -> id.asString == "b-plan" } } }
        assertTrue(shown(BannerManager.Mode.AUTHORIZED).none { it.id == "b-plan" })
    }
}
