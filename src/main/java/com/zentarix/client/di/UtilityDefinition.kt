/*
 * Registers two independent singles, NetworkErrorMapper over the startup Android context and an
 * argument-free UtilityHelper, each keyed by its inferred class.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.client.utility.UtilityHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object UtilityDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single { NetworkErrorMapper(androidContext()) }
        single { UtilityHelper() }
    }
}
