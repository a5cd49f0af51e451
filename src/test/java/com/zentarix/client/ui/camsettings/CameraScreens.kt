package com.zentarix.client.ui.camsettings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.api.UserRepository
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.model.CameraContext
import com.zentarix.client.AppCloud
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Opens a per-camera settings screen as CameraSettingsController does: the demo user signed in, the
 * roster loaded, the camera made current in CameraContextManager, then the screen's plain intent.
 */
object CameraScreens {
    lateinit var sdk: ZentarixNetworkSdk

    fun <A : Activity> open(cls: Class<A>, cameraId: String, intent: Intent? = null, loadFirst: Boolean = true, prepare: (CameraContext) -> Unit = {}): A {
        setInline(true)
        sdk = AppCloud.signIn()
        deliverCallbacksOnMainThread()
        val koin = GlobalContext.get()
        koin.get<UserRepository>().requestUserUpdate()
        AppCloud.awaitTrue { koin.get<UserRepository>().userOrNull }
        val cameras = koin.get<CamerasProvider>()
        cameras.refreshServers()
        // both rosters: the v5 cameras and the v4 server map the screens check the camera in
        AppCloud.awaitTrue { cameras.getCachedCamera(cameraId)?.takeIf { cameras.containsCamera(cameraId) } }
        val manager = koin.get<CameraContextManager>()
        manager.setCameraById(cameraId)
        // the settings hub has the camera's v5 record loaded before it opens a screen
        val context = manager.getCameraContext("test")
        if (loadFirst) {
            context.cameraFeed.restartCall()
            AppCloud.awaitTrue { context.api5Camera }
        }
        prepare(context)
        val activity = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    /**
     * The SDK runs call callbacks inline on the network thread when Build.FINGERPRINT says
     * "robolectric" (TestUtils.isTestRun); a screen then touches its views off the main thread.
     * As on a device, the callbacks are posted to the main looper instead.
     */
    private fun deliverCallbacksOnMainThread() = setInline(false)

    /** The camera as the stand-in holds it now (API v5 cameras/{id}?op=GET). */
    fun rawCamera(id: String): JsonObject = JsonParser.parseString(fetch { it.api5Service!!.getRawCamera(id) }).asJsonObject

    /**
     * The stand-in's answer to an SDK call, the main looper running while it comes (where the
     * answer is posted unless callbacks run inline), so no read blocks the app's main thread.
     */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    fun <T> fetch(call: (ZentarixNetworkSdk) -> NetworkCall<T>): T {
        val answer = GlobalScope.async(Dispatchers.Unconfined) { call(sdk).executeAsync() }
        AppCloud.awaitTrue { answer.isCompleted.takeIf { it } }
        return answer.getCompleted()
    }

    /** The dialog on top, once it shows. */
    fun dialog(): AlertDialog = AppCloud.awaitTrue { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** Taps the row of the dialog on top that reads [label]. */
    fun pick(label: String) {
        val rows = dialog().listView
        val row = (0 until rows.adapter.count).first { rows.adapter.getItem(it).toString() == label }
        rows.performItemClick(rows.adapter.getView(row, null, rows), row, row.toLong())
    }

    private fun setInline(inline: Boolean) {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val flag = Class.forName("com.zentarix.sdk.network.utils.TestUtilsKt").getDeclaredField("isTestRun")
        unsafe.putBoolean(unsafe.staticFieldBase(flag), unsafe.staticFieldOffset(flag), inline)
    }
}
