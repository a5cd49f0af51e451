/*
 * Registers one ClientOsInfoProvider that reads through the content resolver of the Android
 * context given to the container at startup.
 */
package com.zentarix.client.di

import clientinfo.ClientOsInfoProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object ContentResolverDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single<ClientOsInfoProvider> { ClientOsInfoProvider(androidContext().contentResolver) }
    }
}
