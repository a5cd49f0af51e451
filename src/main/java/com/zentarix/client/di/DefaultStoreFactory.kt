package com.zentarix.client.di

import ae.Scope
import store.ClientAppInfoProvider
import xd.ParametersHolder

/**
 * Despite the object's name, this returns a ClientAppInfoProvider built with no dependencies.
 */
internal object DefaultStoreFactory : (Scope, ParametersHolder) -> ClientAppInfoProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ClientAppInfoProvider {
        return ClientAppInfoProvider()
    }
}
