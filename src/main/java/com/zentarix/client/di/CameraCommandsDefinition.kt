/*
 * Registers a single ResourceStringProvider built over the Android context given at container
 * start; resolving it before that context is set fails.
 */
package com.zentarix.client.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import app.ui.common.ResourceStringProvider

internal object CameraCommandsDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ResourceStringProvider> {
            ResourceStringProvider(androidContext())
        }
    }
}
