package com.zentarix.client.ui.cameras

import android.app.Application
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.lifecycle.Observer
import com.zentarix.client.AppCloud
import com.zentarix.client.model.usecases.AppStartInteractor
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment

/**
 * The demo user signed in through the app (StartTestApp, the stand-in from AppCloud.start()), and
 * the camera roster the camera screens share, as Koin holds it.
 */
class CameraSession : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val sdk = run {
        // as Splash does: sign in once the app is ready (the cloud info that rebuilds the SDK is in)
        val ready = GlobalContext.get().get<AppStartInteractor>().isAppReady().liveData
        val watch = Observer<Boolean> {}
        ready.observeForever(watch)
        AppCloud.awaitTrue { ready.value?.takeIf { it } }
        ready.removeObserver(watch)
        AppCloud.signIn()
    }
    val cameras: CamerasProvider = GlobalContext.get().get()

    /** The camera as the server holds it now (API v5 cameras/{id}?op=GET). */
    fun camera(cameraId: String): JsonObject =
        JsonParser.parseString(sdk.api5Service!!.getRawCamera(cameraId).execute()).asJsonObject

    /** Runs a suspending call to its end while the main looper runs (where the SDK's listeners answer). */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        val call = GlobalScope.async(Dispatchers.Unconfined) { block() }
        AppCloud.awaitTrue { call.isCompleted.takeIf { it } }
        return call.getCompleted()
    }

    override fun close() = stopKoin()
}
