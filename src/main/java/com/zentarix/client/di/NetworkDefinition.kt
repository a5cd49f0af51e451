/*
 * Registers one ResourceDimens, its type inferred from the constructor call, built over the
 * Android context supplied at container start.
 */
package com.zentarix.client.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import app.ui.common.ResourceDimens

internal object NetworkDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single {
            ResourceDimens(androidContext())
        }
    }
}
