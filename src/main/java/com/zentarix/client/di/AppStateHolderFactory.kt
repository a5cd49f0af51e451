/*
 * Supplies a mutable holder for the app state, starting from an AppState whose three flags are all
 * false.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.model.AppState
import values.MutableValue as StateHolder
import org.koin.core.parameter.ParametersHolder

internal object AppStateHolderFactory : (Scope, ParametersHolder) -> StateHolder<AppState> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StateHolder<AppState> {
        // Each invoke yields a fresh holder; whether it is shared depends on how the definition is
        // registered.
        return StateHolder(AppState(false, false, false))
    }
}
