/*
 * Builds the cloud messaging handler with the Android context first and six further dependencies
 * resolved by type from the Koin scope.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.services.firebase.fcm.CloudMessagingHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object FcmServiceFactory : (Scope, ParametersHolder) -> CloudMessagingHandler {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CloudMessagingHandler {
        // Arguments are positional and unqualified, so their order here must follow the
        // constructor's parameter order.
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
