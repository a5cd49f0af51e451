package com.zentarix.client.start

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.BitmapFactory
import androidx.startup.InitializationProvider
import cloudstub.CloudServer
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.zentarix.client.App
import com.zentarix.client.BuildConfig
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.URI

/**
 * App as Android starts it: the manifest's androidx.startup provider sets up WorkManager and the
 * process lifecycle before Application.onCreate, which Robolectric does only after it.
 */
open class StartTestApp : App() {
    override fun onCreate() {
        // The app runs in the process named after its package (WorkManager runs work only there).
        applicationInfo.processName = packageName
        val provider = packageManager.getProviderInfo(ComponentName(this, InitializationProvider::class.java), 0)
        InitializationProvider().attachInfo(this, provider)
        // One App per test in one JVM: the player SDK a process initializes once is let go first.
        ZentarixVlcPlayerSdk::class.java.getDeclaredField("manager").apply { isAccessible = true }.set(null, null)
        // The device has Google Play services and the Play Store installed, as a phone does: signed
        // with Google's release key (the first of the keys the library checks) and up to date.
        val googleKey = (Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>)[0]!!
        val keyBytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(googleKey) as ByteArray
        for (name in listOf(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE)) {
            shadowOf(packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                signatures = arrayOf(Signature(keyBytes))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
        super.onCreate()
    }
}

/** The program starts from its manifest, Splash (logo and version) routes a signed-out user to the tutorial or the login screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun startCloud() {
            server = CloudServer.start(URI(BuildConfig.CLOUD_URL).port)
        }

        @JvmStatic @AfterClass
        fun stopCloud() {
            server.stop()
            stopKoin()
        }
    }

    @Test
    fun signedOutStartGoesFromSplashToTutorialOrLogin() {
        val screens = StartApp.run(maxScreens = 2)
        assertEquals("SplashActivity", screens[0].name)
        // The splash shows the app's version and, at its centre, a picture on its background.
        assertTrue(screens[0].text.toString(), screens[0].text.any { it.startsWith("v. ") })
        val splash = BitmapFactory.decodeFile(screens[0].png.path)
        assertNotEquals(splash.getPixel(1, 1), splash.getPixel(splash.width / 2, splash.height / 2))
        assertTrue(screens.getOrNull(1)?.name, screens.getOrNull(1)?.name in setOf("TutorialController", "LoginActivity"))
        // and the device, with Google Play services installed, opens it under no dialog.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
