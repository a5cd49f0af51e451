/*
 * Holds the app's lifecycle state in a LiveData and exposes a view that only emits when the state
 * differs from the last one. Writes are applied on mainScope rather than on the caller's thread.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.zentarix.client.common.AppState
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import kotlinx.coroutines.launch

internal class AppLifeCycleRepositoryImpl(
    dispatchersProvider: ScopeProvider
) : MutableAppLifeCycleRepository {

    private val _appStateLiveData = MutableLiveData<AppState>()

    private val mainScope = dispatchersProvider.toScope()

    init {
        // Observing forever keeps the source active, so the distinctUntilChanged view always has
        // an upstream value to compare against.
        mainScope.launch {
            // Keeps the LiveData permanently observed
            _appStateLiveData.observeForever { }
        }
    }

    /**
     * Setting IN_FOREGROUND twice in a row reaches observers once.
     */
    override val appStateLiveData: LiveData<AppState> = _appStateLiveData.distinctUntilChanged()

    override fun setAppState(state: AppState) {
        mainScope.launch {
            _appStateLiveData.value = state
        }
    }
}
