/*
 * Returns ForegroundLifecycle as the LifecycleProvider, the same reference on every call, ignoring
 * scope and parameters.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.ui.common.ForegroundLifecycle
import app.ui.common.LifecycleProvider

internal object EmptyStateHolderFactory : Function2<Scope, ParametersHolder, LifecycleProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LifecycleProvider = ForegroundLifecycle
}
