/*
 * Binds BannerController to EmailConfirmationBannerUseCaseImpl, whose two constructor arguments
 * Koin resolves by type, so code resolving this definition receives the email-confirmation
 * implementation.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.archive.BannerController
import com.zentarix.client.model.usecases.EmailConfirmationBannerUseCaseImpl
import org.koin.core.parameter.ParametersHolder

internal object EmailConfirmationBannerUseCaseFactory : (Scope, ParametersHolder) -> BannerController {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BannerController {
        return EmailConfirmationBannerUseCaseImpl(
            scope.get(),
            scope.get()
        )
    }
}
