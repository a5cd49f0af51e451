/*
 * Creates the first network SDK once under the "InitialNetwork" qualifier and wraps it in a
 * NetworkSdkHolder, which is also served as SdkProvider.
 */
package com.zentarix.client.di

import com.zentarix.client.common.NetworkSdkFactory
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import holders.NetworkSdkHolder
import network.SdkProvider
import org.koin.dsl.bind
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkModule: Module = module {
    val initialNetworkBeanQualifier = named("InitialNetwork")

    single<ZentarixNetworkSdk>(initialNetworkBeanQualifier) {
        get<NetworkSdkFactory>().replaceSdk(null, true)
    }

    single<NetworkSdkHolder> {
        // This name must equal the qualifier used above, or Koin finds no matching definition.
        val sdk = get<ZentarixNetworkSdk>(named("InitialNetwork"))
        NetworkSdkHolder(sdk)
    } bind SdkProvider::class
}
