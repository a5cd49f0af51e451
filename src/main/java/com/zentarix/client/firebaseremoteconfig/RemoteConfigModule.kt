/*
 * Registers RemoteConfigManager as a Koin singleton, with its scope provider and logger resolved
 * from the container.
 */
package com.zentarix.client.firebaseremoteconfig

import org.koin.dsl.module

val remoteConfigModule = module {
    single { RemoteConfigManager(get(), get()) }
}
