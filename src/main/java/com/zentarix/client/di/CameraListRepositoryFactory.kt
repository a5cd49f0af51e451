/*
 * Assembles PreviewLoaders from the Android context registered with Koin, plus the scope's
 * PreviewCache and UserDataCache.
 */
package com.zentarix.client.di

import app.preview.PreviewLoaders
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import cache.PreviewCache

private object CameraListRepositoryFactory : (Scope, ParametersHolder) -> PreviewLoaders {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PreviewLoaders {
        // All three values come from the container, so a missing registration for any of them,
        // including the Android context, makes this throw before construction.
        return PreviewLoaders(
            context = scope.androidContext(),
            bitmapCache = scope.get<PreviewCache>(),
            userDataCache = scope.get<UserDataCache>()
        )
    }
}
