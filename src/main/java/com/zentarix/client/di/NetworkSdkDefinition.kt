/*
 * Koin definition function that resolves ZentarixNetworkSdk through the registered
 * NetworkSdkHolder, reading the holder's sdk property on each call.
 */
package com.zentarix.client.di

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import holders.NetworkSdkHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Определение [ZentarixNetworkSdk].
 */
object NetworkSdkDefinition : (Scope, ParametersHolder) -> ZentarixNetworkSdk {
  override fun invoke(scope: Scope, params: ParametersHolder): ZentarixNetworkSdk {
    return scope.get<NetworkSdkHolder>().sdk
  }
}
