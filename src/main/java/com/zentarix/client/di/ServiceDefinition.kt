/*
 * Registers one ServiceHolder, constructed without arguments on first request and shared by every
 * consumer.
 */
package com.zentarix.client.di

import org.koin.core.module.Module
import services.ServiceHolder

internal object ServiceDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ServiceHolder> { ServiceHolder() }
    }
}
