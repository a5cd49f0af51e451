/*
 * Registers one CameraNotifier built from the startup Android context and a second dependency
 * resolved from the container by type.
 */
package com.zentarix.client.di

import notifications.CameraNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object StorageDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<CameraNotifier> { CameraNotifier(androidContext(), get()) }
    }
}
