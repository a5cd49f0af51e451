/*
 * Provides one shared CloudInfoHolder of CameraContext that starts with null; the qualifier
 * separates it from other CloudInfoHolder singles, as Koin keys ignore type arguments.
 */
package com.zentarix.client.di

import com.zentarix.client.model.CameraContext
import holders.CloudInfoHolder
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object CameraContextHolderDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        // Resolved by qualifier in UserDataRosterDefinition
        single<CloudInfoHolder<CameraContext>>(named("CameraContext")) { CloudInfoHolder(null) }
    }
}
