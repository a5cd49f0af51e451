/*
 * Creates the camera layout settings store from the Android context held by Koin; no other scope
 * entries or definition parameters are involved.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.camera.layouts.LayoutSettingsStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object LayoutSettingsStoreFactory : (Scope, ParametersHolder) -> LayoutSettingsStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LayoutSettingsStore {
        return LayoutSettingsStore(
            scope.androidContext()
        )
    }
}
