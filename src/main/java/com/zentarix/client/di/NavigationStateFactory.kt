/*
 * Answers LoginConfig requests with a new LoginConfig that takes no arguments, consulting neither
 * the scope nor the parameters.
 */
package com.zentarix.client.di

import approvers.LoginConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object NavigationStateFactory : (Scope, ParametersHolder) -> LoginConfig {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LoginConfig {
        return LoginConfig()
    }
}
