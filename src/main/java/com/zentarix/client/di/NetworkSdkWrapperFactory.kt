package com.zentarix.client.di

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import livepreview.LivePreviewProvider
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkSdkWrapperFactory : Function2<Scope, ParametersHolder, LivePreviewProvider> {
    /**
     * Both dependencies come from their unqualified bindings, so the ZentarixNetworkSdk and Logger
     * definitions must exist first.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LivePreviewProvider =
        LivePreviewProvider(
            zentarixSdk = scope.get(ZentarixNetworkSdk::class, null, null),
            logger = scope.get(Logger::class, null, null),
        )
}
