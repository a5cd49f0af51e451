/*
 * Registers one CameraContextManager built from a dependency resolved by type, the CloudInfoHolder
 * under the "CameraContext" qualifier and the startup Android context, so it shares that holder
 * with other users of the qualifier.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.CameraContextManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object UserDataRosterDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single {
            CameraContextManager(get(), get(qualifier = named("CameraContext")), androidContext())
        }
    }
}
