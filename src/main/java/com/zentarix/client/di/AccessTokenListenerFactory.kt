/*
 * Creates the listener that receives results of access-token network calls, built from one
 * dependency Koin resolves by type and the Android context.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.utility.AccessTokenChangeListener
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object AccessTokenListenerFactory : (Scope, ParametersHolder) -> CallStatusListener<AccessToken> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CallStatusListener<AccessToken> {
        // Returned as the CallStatusListener interface, so consumers depend only on that contract.
        return AccessTokenChangeListener(
            scope.get(),
            scope.androidContext()
        )
    }
}
