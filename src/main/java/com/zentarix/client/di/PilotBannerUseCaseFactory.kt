/*
 * Creates PilotBannerUseCase with the UserDataCache resolved from the scope, so the use case works
 * on whichever cache instance that binding provides. The parameters are ignored.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.usecases.PilotBannerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object PilotBannerUseCaseFactory : (Scope, ParametersHolder) -> PilotBannerUseCase {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): PilotBannerUseCase {
        return PilotBannerUseCase(scope.get<UserDataCache>())
    }
}
