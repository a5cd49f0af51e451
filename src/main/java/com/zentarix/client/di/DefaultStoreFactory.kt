/*
 * Creates a ClientAppInfoProvider with its no-argument constructor, taking nothing from the scope
 * or the definition parameters.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import clientinfo.ClientAppInfoProvider
import org.koin.core.parameter.ParametersHolder

internal object DefaultStoreFactory : (Scope, ParametersHolder) -> ClientAppInfoProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ClientAppInfoProvider {
        return ClientAppInfoProvider()
    }
}
