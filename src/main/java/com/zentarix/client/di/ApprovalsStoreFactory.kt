/*
 * Supplies ApprovalsStore instances built on the LoginDataRepository resolved from the same scope,
 * and ignores the definition parameters.
 */
package com.zentarix.client.di

import app.api.LoginDataRepository
import approvers.ApprovalsStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object ApprovalsStoreFactory : (Scope, ParametersHolder) -> ApprovalsStore {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ApprovalsStore {
        return ApprovalsStore(scope.get<LoginDataRepository>())
    }
}
