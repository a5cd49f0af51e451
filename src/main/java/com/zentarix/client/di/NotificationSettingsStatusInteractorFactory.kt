/*
 * Builds NotificationSettingsStatusInteractor on whatever NotificationSettingsRepository the scope
 * resolves, so it depends on the interface binding rather than a concrete class. That binding must
 * be registered, or get() throws.
 */
package com.zentarix.client.di

import app.api.NotificationSettingsRepository
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object NotificationSettingsStatusInteractorFactory :
    (Scope, ParametersHolder) -> NotificationSettingsStatusInteractor {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): NotificationSettingsStatusInteractor {
        return NotificationSettingsStatusInteractor(
            scope.get<NotificationSettingsRepository>(),
        )
    }
}
