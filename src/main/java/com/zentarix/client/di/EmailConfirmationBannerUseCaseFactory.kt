package com.zentarix.client.di

import ae.Scope
import app.archive.BannerController
import com.zentarix.client.model.usecases.EmailConfirmationBannerUseCaseImpl
import xd.ParametersHolder

/**
 * Both arguments come from the scope by inferred type, in the constructor's order.
 */
internal object EmailConfirmationBannerUseCaseFactory : (Scope, ParametersHolder) -> BannerController {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BannerController {
        return EmailConfirmationBannerUseCaseImpl(
            scope.get(),
            scope.get()
        )
    }
}
