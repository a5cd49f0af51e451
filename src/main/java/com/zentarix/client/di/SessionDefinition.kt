/*
 * Registers one CloudNotifier built from the startup Android context and a second dependency the
 * container resolves by parameter type.
 */
package com.zentarix.client.di

import notifications.CloudNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object SessionDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<CloudNotifier> { CloudNotifier(androidContext(), get()) }
    }
}
