/*
 * Creates a LogoutObserver through its no-argument constructor whenever this definition is
 * invoked, leaving the scope and the parameters unused.
 */
package com.zentarix.client.di

import com.zentarix.client.model.LogoutObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object LogoutObserverFactory : (Scope, ParametersHolder) -> LogoutObserver {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): LogoutObserver {
        return LogoutObserver()
    }
}
