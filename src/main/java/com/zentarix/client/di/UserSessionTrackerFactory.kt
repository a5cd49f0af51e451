/*
 * Supplies AsyncFetcher as an AfterLoginDataFetcherImpl built from the scope's UserDataCache and
 * CamerasProvider.
 */
package com.zentarix.client.di

import com.zentarix.client.common.AsyncFetcher
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.AfterLoginDataFetcherImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object UserSessionTrackerFactory : (Scope, ParametersHolder) -> AsyncFetcher {
    /**
     * Arguments are positional, so this order, cache first and cameras provider second, must match
     * the AfterLoginDataFetcherImpl constructor.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AsyncFetcher =
        AfterLoginDataFetcherImpl(
            scope.get<UserDataCache>(),
            scope.get<CamerasProvider>(),
        )
}
