/*
 * Answers PreviewCache requests with a cache built on the Android context registered when Koin
 * started, and leaves the definition parameters unused.
 */
package com.zentarix.client.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import cache.PreviewCache

private object DeviceRegistryFactory : (Scope, ParametersHolder) -> PreviewCache {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PreviewCache =
        PreviewCache(scope.androidContext())
}
