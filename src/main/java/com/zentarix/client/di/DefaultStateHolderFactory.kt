/*
 * Returns a new DefaultStateHolder from its no-argument constructor; nothing is read from the
 * scope or the parameters.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import store.DefaultStateHolder
import org.koin.core.parameter.ParametersHolder

internal object DefaultStateHolderFactory : (Scope, ParametersHolder) -> DefaultStateHolder {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultStateHolder {
        return DefaultStateHolder()
    }
}
