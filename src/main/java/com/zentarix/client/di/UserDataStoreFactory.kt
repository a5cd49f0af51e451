/*
 * Produces a CameraEventNotifier from two container values: the Android context registered with
 * Koin, passed as applicationContext, and the scope's UserDataCache. If either lookup fails, the
 * notifier is never constructed.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import notifications2.CameraEventNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object UserDataStoreFactory : (Scope, ParametersHolder) -> CameraEventNotifier {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraEventNotifier =
        CameraEventNotifier(
            applicationContext = scope.androidContext(),
            userDataCache = scope.get<UserDataCache>(),
        )
}
