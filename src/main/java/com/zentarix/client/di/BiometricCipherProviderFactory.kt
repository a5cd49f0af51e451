package com.zentarix.client.di

import ae.Scope
import app.keystore.BiometricCipherProvider
import app.di.android.androidContext
import xd.ParametersHolder

internal object BiometricCipherProviderFactory : (Scope, ParametersHolder) -> BiometricCipherProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricCipherProvider {
        // Constructs BiometricCipherProvider with only the Android context; no parameters are
        // read.
        return BiometricCipherProvider(
            scope.androidContext()
        )
    }
}
