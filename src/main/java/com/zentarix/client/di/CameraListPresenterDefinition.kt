/*
 * Registers one CameraLayoutRepository; three of its four constructor arguments come from the
 * container by parameter type, and the third is the Android context supplied at startup.
 */
package com.zentarix.client.di

import app.camera.layouts.CameraLayoutRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object CameraListPresenterDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<CameraLayoutRepository> {
            CameraLayoutRepository(
                get(),
                get(),
                androidContext(),
                get()
            )
        }
    }
}
