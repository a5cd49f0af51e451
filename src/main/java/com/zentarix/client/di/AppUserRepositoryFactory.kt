/*
 * Binds the UserRepository interface to AppUserRepositoryImpl, whose two constructor arguments
 * Koin resolves by type from the same scope.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.api.UserRepository
import com.zentarix.client.model.data.AppUserRepositoryImpl
import org.koin.core.parameter.ParametersHolder

internal object AppUserRepositoryFactory : (Scope, ParametersHolder) -> UserRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserRepository {
        return AppUserRepositoryImpl(
            scope.get(),
            scope.get()
        )
    }
}
