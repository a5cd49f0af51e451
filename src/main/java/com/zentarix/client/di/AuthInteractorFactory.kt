package com.zentarix.client.di

import ae.Scope
import app.archive.AuthController
import com.zentarix.client.model.usecases.AuthInteractorImpl
import app.di.android.androidContext
import xd.ParametersHolder
import yd.b

internal object AuthInteractorFactory : (Scope, ParametersHolder) -> AuthController {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthController {
        // The context fills the fifth slot. The last argument is the one looked up with
        // b("isAdditionalPermissionsRequested"), not by type alone.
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
