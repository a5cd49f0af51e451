/*
 * Wraps the Android context registered with Koin in a new AppContextHolder; resolution fails if
 * the Koin application was started without an Android context.
 */
package com.zentarix.client.di

import appcontext.AppContextHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextBoundSingletonFactory : Function2<Scope, ParametersHolder, AppContextHolder> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppContextHolder =
        AppContextHolder(scope.androidContext())
}
