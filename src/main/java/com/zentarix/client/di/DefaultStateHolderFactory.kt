package com.zentarix.client.di

import ae.Scope
import store.DefaultStateHolder
import xd.ParametersHolder

/**
 * No dependencies; each call returns a fresh DefaultStateHolder.
 */
internal object DefaultStateHolderFactory : (Scope, ParametersHolder) -> DefaultStateHolder {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultStateHolder {
        return DefaultStateHolder()
    }
}
