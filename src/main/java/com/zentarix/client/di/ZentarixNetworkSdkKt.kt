@file:JvmName("ZentarixNetworkSdkKt")

package com.zentarix.client.di

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import network.SdkProvider
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

fun Any.createZentarixNetworkSdk(): ZentarixNetworkSdk = this.resolveKoin().get<SdkProvider>().provideSdk()

/** The same for callers that pass the owner as an argument: createZentarixNetworkSdk(this). */
@JvmName("createZentarixNetworkSdkFor")
fun createZentarixNetworkSdk(owner: Any): ZentarixNetworkSdk = owner.createZentarixNetworkSdk()

/**
 * A receiver that is a KoinComponent resolves from its own Koin instance; any other receiver falls
 * back to the global Koin context.
 */
private fun Any.resolveKoin(): Koin = if (this is KoinComponent) getKoin() else GlobalContext.get()

/** The same SDK, for callers that read it as a property or under the shorter names. */
val Any.zentarixNetworkSdk: ZentarixNetworkSdk get() = createZentarixNetworkSdk()

fun Any.zentarixNetworkSdk(): ZentarixNetworkSdk = createZentarixNetworkSdk()

val Any.zentarixSdk: ZentarixNetworkSdk get() = createZentarixNetworkSdk()
