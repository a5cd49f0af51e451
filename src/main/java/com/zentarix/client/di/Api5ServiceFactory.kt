package com.zentarix.client.di

import com.zentarix.sdk.network.service.v5.Api5Service
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Exposes the SDK's [Api5Service]; fails if the SDK has none.
 */
internal object Api5ServiceFactory : Function2<Scope, ParametersHolder, Api5Service> {
    /**
     * The !! throws NullPointerException when the SDK has no api5Service, failing the injection.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Api5Service =
        scope.zentarixNetworkSdk().api5Service!!
}
