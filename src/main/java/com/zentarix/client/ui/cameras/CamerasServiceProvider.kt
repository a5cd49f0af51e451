/*
 * Resolves a NotificationStateSource from the Koin container reachable through the given
 * component, using the stored qualifier and parameters on each invocation, for use as a lazy
 * initializer.
 */
package com.zentarix.client.ui.cameras

import android.content.ComponentCallbacks
import app.api.NotificationStateSource
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CamerasServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> NotificationStateSource {

    override fun invoke(): NotificationStateSource =
        callbacks.getKoin().get(NotificationStateSource::class, qualifier, parameters)
}
