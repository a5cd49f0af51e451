package connectivity

import android.content.Context
import androidx.lifecycle.Observer
import network.state.ConnectivityReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Online state for screens that follow it with listeners: the connectivity state
 * ConnectivityReceiver keeps. Listeners are added and removed on the main thread.
 */
object OnlineStatusMonitor : KoinComponent {
    private val observers = HashMap<OnlineStatusListener, Observer<Boolean>>()

    @JvmStatic
    fun isOnline(): Boolean = ConnectivityReceiver.isConnected

    /**
     * With notifyNow the listener hears the current state at once; afterwards it hears each
     * change. Adding the same listener twice keeps the first registration.
     */
    @JvmStatic
    fun addOnlineListener(listener: OnlineStatusListener, notifyNow: Boolean) {
        if (observers.containsKey(listener)) {
            return
        }
        val state = ConnectivityReceiver.connectedLiveData
        var registering = true
        // A state already held is handed over during observeForever: only with notifyNow.
        val observer = Observer<Boolean> { online ->
            if (!registering || notifyNow) listener.onOnlineChanged(online)
        }
        observers[listener] = observer
        state.observeForever(observer)
        registering = false
        if (notifyNow && state.value == null) {
            listener.onOnlineChanged(isOnline())
        }
    }

    @JvmStatic
    fun removeOnlineListener(listener: OnlineStatusListener) {
        observers.remove(listener)?.let { ConnectivityReceiver.connectedLiveData.removeObserver(it) }
    }

    /** Reads the connectivity state again; listeners hear it if it changed. */
    @JvmStatic
    fun retry() {
        ConnectivityReceiver.refresh(get<Context>())
    }
}
