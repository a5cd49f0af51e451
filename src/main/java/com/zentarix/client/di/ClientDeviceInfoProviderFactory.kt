/*
 * Creates a new ClientDeviceInfoProvider with no dependencies and ignores both the scope and the
 * definition parameters.
 */
package com.zentarix.client.di

import clientinfo.ClientDeviceInfoProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object ClientDeviceInfoProviderFactory :
    (Scope, ParametersHolder) -> ClientDeviceInfoProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ClientDeviceInfoProvider {
        return ClientDeviceInfoProvider()
    }
}
