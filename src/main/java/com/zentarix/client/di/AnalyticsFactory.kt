package com.zentarix.client.di

import ae.Scope
import analytics.Analytics
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * Analytics is built from the Android context and nothing else.
 */
internal object AnalyticsFactory : (Scope, ParametersHolder) -> Analytics {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Analytics {
        return Analytics(
            scope.androidContext()
        )
    }
}
