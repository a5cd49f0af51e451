/*
 * Builds the notification-state source from the unqualified UserRepository and
 * ProcessLifecycleOwner's lifecycleScope. That lifecycle is never destroyed, so coroutines
 * launched in this scope outlive any screen and last as long as the process.
 */
package com.zentarix.client.di

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.model.data.NotificationStateRepositoryImpl
import app.api.NotificationStateSource
import app.api.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationStateRepositoryFactory :
    Function2<Scope, ParametersHolder, NotificationStateSource> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NotificationStateSource =
        NotificationStateRepositoryImpl(
            appUserRepository = scope.get(UserRepository::class, null, null),
            coroutineScope = ProcessLifecycleOwner.get().lifecycleScope,
        )
}
