package com.zentarix.client.di

import ae.Scope
import com.zentarix.client.services.firebase.fcm.CloudMessagingHandler
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * The context comes first. The six scope.get() calls after it each take their type from the
 * matching constructor parameter.
 */
internal object FcmServiceFactory : (Scope, ParametersHolder) -> CloudMessagingHandler {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CloudMessagingHandler {
        return CloudMessagingHandler(
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
