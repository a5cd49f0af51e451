/*
 * Binds the NotificationSettingsRepository interface to a NotificationSettingsRepositoryImpl
 * created without dependencies, so code that asks for the interface receives this implementation
 * without naming it.
 */
package com.zentarix.client.di

import app.api.NotificationSettingsRepository
import com.zentarix.client.model.data.NotificationSettingsRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object NotificationSettingsRepositoryFactory :
    (Scope, ParametersHolder) -> NotificationSettingsRepository {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NotificationSettingsRepository {
        return NotificationSettingsRepositoryImpl()
    }
}
