/*
 * Builds the network SDK factory implementation from the "CloudInfo" named value, the Android
 * context, six dependencies resolved by type, and a boolean flag.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.common.NetworkSdkFactory
import com.zentarix.client.utility.NetworkSdkFactory as NetworkSdkFactoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named as b

internal object CloudInfoProviderFactory : (Scope, ParametersHolder) -> NetworkSdkFactory {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NetworkSdkFactory {
        return NetworkSdkFactoryImpl(
            scope.get(b("CloudInfo")),
            scope.get(),
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get<BiometricApprover>(b("StethoUseApprover")).isEnabled()
        )
    }
}
