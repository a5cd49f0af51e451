/*
 * Builds the app-start use case from five dependencies, each one found by Koin from the type the
 * constructor expects at that position.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.model.usecases.AppStartInteractorImpl
import org.koin.core.parameter.ParametersHolder

internal object AppStartInteractorFactory : (Scope, ParametersHolder) -> AppStartInteractor {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppStartInteractor {
        // Each argument is an unqualified get, so a new constructor parameter only needs another
        // get here and a registered binding of its type.
        return AppStartInteractorImpl(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
