package com.zentarix.feature.banner

import android.app.Activity
import app.banner.EmailConfirmationBanner
import app.banner.PilotBanner
import cloudstub.CloudServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import com.zentarix.feature.banner.data.BannerManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 50: the banners shown after sign-in are what the server says: its cloud banners and, when
 * the user's options ask for it, the e-mail confirmation banner first; the pilot banner stays off.
 * (Cloud banners alone, before and after sign-in: CloudBannersTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class BannersTest {
    @After
    fun down() = stopKoin()

    private fun demoUserOptions(): JsonObject {
        val users = server.store().javaClass.getDeclaredField("users").apply { isAccessible = true }.get(server.store()) as JsonArray
        return users.map { it.asJsonObject }.first { it["id"].asString == "1001" }["profile"].asJsonObject["options"].asJsonObject
    }

    private fun shownIds(): List<String> {
        val manager = GlobalContext.get().get<BannerManager>()
        return runBlocking { manager.getBanners(BannerManager.Mode.AUTHORIZED).first() }.map { it.id }
    }

    @Test
    fun serverBannersAndEmailConfirmationShowWhenServerAsks() {
        demoUserOptions().addProperty("mobile_apps>android>email_verification_banner>enabled", true)
        // The app in the foreground (the banners follow the process lifecycle).
        Robolectric.buildActivity(Activity::class.java).setup()
        AppCloud.signIn()

        val ids = AppCloud.awaitTrue { shownIds().takeIf { "b-plan" in it && EmailConfirmationBanner.bannerId in it } }
        assertEquals(EmailConfirmationBanner.bannerId, ids.first())
        assertFalse(PilotBanner.bannerId in ids)
    }

    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun stopCloud() = server.stop()
    }
}
