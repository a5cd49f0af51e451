/*
 * Provides the LoginScenarioHandler as a LoginNavigator assembled entirely from scope lookups: the
 * login config, the network error mapper, two named BiometricApprover instances, and the
 * auth-state and login-data repositories.
 */
package com.zentarix.client.di

import app.api.AuthStateRepository
import app.api.LoginDataRepository
import approvers.LoginConfig
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.features.LoginNavigator
import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.feature.abstraction.LoginScenarioHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

private object LoginScenarioHandlerFactory : (Scope, ParametersHolder) -> LoginScenarioHandler {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LoginScenarioHandler {
        // Both approvers share one type and differ only by qualifier, so swapping the two named
        // lookups would still compile. Keep them in the order the LoginNavigator constructor
        // expects.
        return LoginNavigator(
            scope.get<LoginConfig>(),
            scope.get<NetworkErrorMapper>(),
            scope.get<BiometricApprover>(qualifier = named("NeedToRunTutorialApprover")),
            scope.get<BiometricApprover>(qualifier = named("RegistrationFeatureApprover")),
            scope.get<AuthStateRepository>(),
            scope.get<LoginDataRepository>(),
        )
    }
}
