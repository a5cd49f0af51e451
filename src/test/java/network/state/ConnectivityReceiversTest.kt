package network.state

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import org.robolectric.RuntimeEnvironment
import logging.Logger
import monitoring.WifiStateReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Job 51: the connectivity and Wi-Fi receivers, given the broadcasts as Android delivers them,
 * keep the app's network state (connected, on Wi-Fi) and its connected LiveData current.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectivityReceiversTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()

    @Before
    fun koin() {
        startKoin {
            modules(module {
                single<Logger> {
                    object : Logger {
                        override fun debug(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
                        override fun verbose(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
                        override fun info(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
                        override fun warn(obj: Any?, offset: Int?, depth: Int?) { logged += "$obj" }
                    }
                }
            })
        }
    }

    @After
    fun down() = stopKoin()

    private fun activeNetwork(type: Int, connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
    }

    @Test
    fun connectivityAndWifiBroadcastsUpdateTheNetworkState() {
        val connected = mutableListOf<Boolean>()
        ConnectivityReceiver.connectedLiveData.observeForever { connected += it }

        activeNetwork(ConnectivityManager.TYPE_MOBILE, connected = true)
        ConnectivityReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(ConnectivityReceiver.isConnected)
        assertFalse(ConnectivityReceiver.isWifi)

        ConnectivityReceiver().onReceive(
            app, Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
        )
        assertFalse(ConnectivityReceiver.isConnected)

        // Wi-Fi switched on and joined: the Wi-Fi receiver re-reads the state.
        activeNetwork(ConnectivityManager.TYPE_WIFI, connected = true)
        WifiStateReceiver().onReceive(
            app, Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
        )
        assertTrue(ConnectivityReceiver.isConnected)
        assertTrue(ConnectivityReceiver.isWifi)
        assertEquals(listOf(true, false, true), connected.takeLast(3))
        assertTrue(logged.any { it.contains("WIFI state: ENABLED") })
    }
}
