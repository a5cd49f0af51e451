package com.zentarix.client.ui.camerasettings.video

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cloudstub.CloudServer
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 32: the video configuration screen's view model shows the camera's stream parameters from
 * the cloud, and a changed parameter is patched to the camera there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class VideoConfigurationTest {
    companion object {
        private lateinit var server: CloudServer
        @BeforeClass @JvmStatic fun up() { server = AppCloud.start() }
        @AfterClass @JvmStatic fun down() = server.stop()
    }

    private val scope = CoroutineScope(Dispatchers.Main)

    @After
    fun tearDown() {
        scope.cancel()
        stopKoin()
    }

    private fun configValue(sdk: ZentarixNetworkSdk, key: String) =
        JsonParser.parseString(sdk.api5Service!!.getRawCamera("srvhome01:1").execute()).asJsonObject
            .getAsJsonObject("config").getAsJsonObject(key).get("value").asInt

    /** The app settles first (it replaces its network SDK once the cloud list arrives), as a user's typing would let it. */
    private fun settle() = (System.currentTimeMillis() + 1500).let { t -> AppCloud.awaitTrue { Unit.takeIf { System.currentTimeMillis() > t } } }

    @Test
    fun changedSubStreamFrameRateReachesTheCamera() {
        settle()
        val sdk = AppCloud.signIn()
        // WorkManager's process-wide instance belongs to the first test's App in this JVM: this App gets its own.
        for (f in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        val viewModel = VideoConfigurationViewModel("srvhome01:1")
        scope.launch { viewModel.videoConfigurationInfo.collect {} }

        val sub = AppCloud.awaitTrue { viewModel.videoConfigurationInfo.value.subStreamInfo }
        assertEquals(15, sub.frameRateInfo!!.value)
        assertEquals(listOf(5, 10, 15), sub.frameRateInfo!!.options)

        viewModel.setParameter(StreamType.Sub, ParameterType.FrameRateType, 10)
        AppCloud.awaitTrue { configValue(sdk, "video/sub/fps").takeIf { it == 10 } }
        AppCloud.awaitTrue {
            viewModel.videoConfigurationInfo.value.subStreamInfo?.frameRateInfo?.value?.takeIf { it == 10 }
        }
    }
}
