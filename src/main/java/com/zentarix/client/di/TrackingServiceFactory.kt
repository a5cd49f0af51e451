/*
 * Builds a TutorialScreensLoader from the Android context registered with Koin. The return type of
 * invoke is inferred from the expression and matches the declared TutorialScreensLoader result.
 */
package com.zentarix.client.di

import app.ui.TutorialScreensLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object TrackingServiceFactory : (Scope, ParametersHolder) -> TutorialScreensLoader {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        TutorialScreensLoader(
            context = scope.androidContext(),
        )
}
