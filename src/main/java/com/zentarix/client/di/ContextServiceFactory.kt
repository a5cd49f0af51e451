package com.zentarix.client.di

import ae.Scope
import jalnotro.JalnoTroHandler
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * The handler gets the scope's Android context; no other dependency or parameter is read.
 */
internal object ContextServiceFactory : (Scope, ParametersHolder) -> JalnoTroHandler {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JalnoTroHandler {
        return JalnoTroHandler(
            scope.androidContext()
        )
    }
}
