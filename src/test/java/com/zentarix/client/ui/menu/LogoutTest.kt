package com.zentarix.client.ui.menu

import com.zentarix.client.AppCloudTest
import app.archive.AuthController
import com.zentarix.client.AppCloud
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.signin.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 6: the app menu's log-out action (AuthController.logout, what its confirm button calls)
 * revokes the token in the cloud, clears the session, and the next start (Splash) routes a user who has
 * seen the tutorial to the login screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class LogoutTest : AppCloudTest() {
    @Test
    fun logoutClearsTheSessionAndTheNextStartOpensLogin() {
        // A user who has seen the tutorial (else Splash opens it first, signed out or not).
        GlobalContext.get().get<UserDataCache>().isTutorialShown = true
        val tokenId = AppCloud.signIn().accessToken!!.id
        assertNotNull(server.store().tokenOf(tokenId))
        val auth = GlobalContext.get().get<AuthController>()

        auth.logout()
        AppCloud.awaitTrue { auth.logoutLiveData.value.value?.takeIf { it } }

        assertNull("token revoked in the cloud", server.store().tokenOf(tokenId))
        assertFalse(GlobalContext.get().createZentarixNetworkSdk().hasAccessToken())
        assertNull(GlobalContext.get().get<UserDataCache>().credentials?.accessToken)
        // The next start: Splash routes to the login screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = AppCloud.awaitTrue { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
