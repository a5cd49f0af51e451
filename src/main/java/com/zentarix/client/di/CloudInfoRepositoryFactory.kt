/*
 * Provides CloudInfoRepository as a CloudInfoRepositoryImpl that receives the scope's Logger and
 * ScopeProvider.
 */
package com.zentarix.client.di

import app.api.CloudInfoRepository
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.model.data.CloudInfoRepositoryImpl
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object CloudInfoRepositoryFactory :
    (Scope, ParametersHolder) -> CloudInfoRepository {

    /**
     * Arguments are positional, so their order must match the CloudInfoRepositoryImpl constructor:
     * Logger first, then ScopeProvider.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CloudInfoRepository {
        return CloudInfoRepositoryImpl(
            scope.get<Logger>(),
            scope.get<ScopeProvider>(),
        )
    }
}
