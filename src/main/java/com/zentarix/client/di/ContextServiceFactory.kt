/*
 * Creates the JalnoTroHandler from the Android context registered with Koin alone, ignoring any
 * definition parameters.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import jalnotro.JalnoTroHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object ContextServiceFactory : (Scope, ParametersHolder) -> JalnoTroHandler {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JalnoTroHandler {
        return JalnoTroHandler(
            scope.androidContext()
        )
    }
}
