/*
 * Binds SignUpFormDataRepository to SignUpFormDataRepositoryImpl, handing it the scope's Logger
 * and ScopeProvider.
 */
package com.zentarix.client.di

import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.model.data.SignUpFormDataRepositoryImpl
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object SignUpFormDataRepositoryFactory :
    (Scope, ParametersHolder) -> SignUpFormDataRepository {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SignUpFormDataRepository {
        // Both dependencies are passed by position, Logger then ScopeProvider, so the order must
        // follow the SignUpFormDataRepositoryImpl constructor. A missing binding for either makes
        // get() throw.
        return SignUpFormDataRepositoryImpl(
            scope.get<Logger>(),
            scope.get<ScopeProvider>(),
        )
    }
}
