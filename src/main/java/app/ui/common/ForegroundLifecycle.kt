package app.ui.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.coroutineScope
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * [LifecycleProvider] whose scope lives while the app is in foreground. A new scope is created
 * when the app returns to foreground after the previous one was destroyed.
 */
internal object ForegroundLifecycle : LifecycleProvider, KoinComponent {
    /**
     * Owner that is resumed while the app is in foreground and destroyed when the app goes to
     * background or is being destroyed.
     */
    private class ForegroundOwner(appRepo: AppLifeCycleRepository) : LifecycleOwner {
        private val registry = LifecycleRegistry(this)

        init {
            // observeForever has no owner, so the observer removes itself on destroy to stop
            // receiving states.
            appRepo.appStateLiveData.observeForever(object : Observer<AppState?> {
                override fun onChanged(state: AppState?) {
                    // ON_RESUME from INITIALIZED also passes through CREATED and STARTED.
                    if (state == AppState.IN_FOREGROUND) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    } else if (listOf(AppState.DESTORYING, AppState.IN_BACKGROUND).contains(state)) {
                        // A destroyed registry must not receive further events, so only the first
                        // background or destroying state acts.
                        if (registry.currentState != Lifecycle.State.DESTROYED) {
                            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                            appRepo.appStateLiveData.removeObserver(this)
                        }
                    }
                }
            })
        }

        override val lifecycle: LifecycleRegistry
            get() = registry
    }

    /**
     * App dependency, resolved lazily from Koin.
     */
    private val appRepo: AppLifeCycleRepository by inject()

    /**
     * Built on first access. If the app is already in background, observeForever replays that
     * state and destroys the owner at once.
     */
    private var lifecycleOwner = ForegroundOwner(appRepo)

    override fun getLifecycle(): LifecycleCoroutineScope {
        // A new owner is made only in foreground. In background the destroyed owner's scope is
        // returned; it is already cancelled, so work launched there does not run.
        if (appRepo.appStateLiveData.value == AppState.IN_FOREGROUND) {
            if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                lifecycleOwner = ForegroundOwner(appRepo)
            }
        }
        return lifecycleOwner.lifecycle.coroutineScope
    }
}
