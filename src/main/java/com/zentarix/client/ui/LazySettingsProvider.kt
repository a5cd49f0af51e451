/*
 * Supplies a Logger from Koin to serve as a lazy initializer, resolving it each time it is invoked
 * through the component's Koin instance with the optional qualifier and parameters.
 */
package com.zentarix.client.ui

import android.content.ComponentCallbacks
import logging.Logger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LazySettingsProvider(private val callbacks: ComponentCallbacks,
                           private val qualifier: Qualifier? = null,
                           private val parameters: ParametersDefinition? = null) : () -> Logger {
    override fun invoke(): Logger = callbacks.getKoin().get(Logger::class, qualifier, parameters)
}
