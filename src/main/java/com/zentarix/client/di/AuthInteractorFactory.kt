/*
 * Wires the AuthController implementation from fourteen Koin lookups plus the Android context,
 * passed positionally to AuthInteractorImpl.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.archive.AuthController
import com.zentarix.client.model.usecases.AuthInteractorImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named as b

internal object AuthInteractorFactory : (Scope, ParametersHolder) -> AuthController {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthController {
        // Argument order must match the AuthInteractorImpl constructor: the context goes fifth,
        // and the last value is looked up under the named qualifier
        // "isAdditionalPermissionsRequested", so a binding with exactly that name has to be
        // registered.
        return AuthInteractorImpl(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(b("isAdditionalPermissionsRequested"))
        )
    }
}
