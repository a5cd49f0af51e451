/*
 * Constructs the biometric cipher provider directly from the Android context held by Koin; no
 * other scope entries or definition parameters are used.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.keystore.BiometricCipherProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object BiometricCipherProviderFactory : (Scope, ParametersHolder) -> BiometricCipherProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricCipherProvider {
        return BiometricCipherProvider(
            scope.androidContext()
        )
    }
}
