/*
 * Creates a NotificationChannelManager bound to the Android context registered with Koin. The
 * return type of invoke is inferred from the expression body, so it stays exactly
 * NotificationChannelManager.
 */
package com.zentarix.client.di

import notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object ScopeBoundProviderFactory :
    (Scope, ParametersHolder) -> NotificationChannelManager {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = NotificationChannelManager(
        context = scope.androidContext(),
    )
}
