/*
 * Answers ScopeProvider requests with a new AppDispatchers instance built without arguments, so
 * the ScopeProvider binding resolves to that class.
 */
package com.zentarix.client.di

import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.utility.AppDispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object SystemTimeSourceFactory : (Scope, ParametersHolder) -> ScopeProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ScopeProvider {
        return AppDispatchers()
    }
}
