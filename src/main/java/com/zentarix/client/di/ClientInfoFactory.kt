/*
 * Combines what the app, OS and device info providers report into one ClientInfo for Koin to hand
 * out.
 */
package com.zentarix.client.di

import clientinfo.ClientAppInfoProvider
import clientinfo.ClientDeviceInfoProvider
import clientinfo.ClientOsInfoProvider
import com.zentarix.sdk.network.service.ClientInfo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object ClientInfoFactory : (Scope, ParametersHolder) -> ClientInfo {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ClientInfo {
        // Each provider is resolved and its get() called once, in app, OS, device order, while
        // this definition runs, and the results are passed positionally.
        return ClientInfo(
            scope.get<ClientAppInfoProvider>().get(),
            scope.get<ClientOsInfoProvider>().get(),
            scope.get<ClientDeviceInfoProvider>().get()
        )
    }
}
