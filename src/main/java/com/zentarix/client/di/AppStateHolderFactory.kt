package com.zentarix.client.di

import ae.Scope
import com.zentarix.client.model.AppState
import store.StateHolder
import xd.ParametersHolder

internal object AppStateHolderFactory : (Scope, ParametersHolder) -> StateHolder<AppState> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StateHolder<AppState> {
        // A new app state starts with all three AppState flags set to false.
        return StateHolder(AppState(false, false, false))
    }
}
