/*
 * Binds IntentFactory to a single EnterPasscodeIntentProvider, built without dependencies on first
 * request and shared by every later injection.
 */
package com.zentarix.client.di

import com.zentarix.client.common.IntentFactory
import com.zentarix.client.features.EnterPasscodeIntentProvider
import org.koin.core.module.Module

internal object AppFeaturesDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<IntentFactory> { EnterPasscodeIntentProvider() }
    }
}
