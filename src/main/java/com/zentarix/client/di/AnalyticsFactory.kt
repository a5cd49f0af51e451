/*
 * Creates the Analytics object from the Android context held by Koin; no other scope entries or
 * definition parameters are read.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import analytics.Analytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object AnalyticsFactory : (Scope, ParametersHolder) -> Analytics {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Analytics {
        return Analytics(
            scope.androidContext()
        )
    }
}
