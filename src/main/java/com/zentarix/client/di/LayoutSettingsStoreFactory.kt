package com.zentarix.client.di

import ae.Scope
import app.camera.layouts.LayoutSettingsStore
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * Needs only the Android context; each invoke builds a new store.
 */
internal object LayoutSettingsStoreFactory : (Scope, ParametersHolder) -> LayoutSettingsStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LayoutSettingsStore {
        return LayoutSettingsStore(
            scope.androidContext()
        )
    }
}
