/*
 * Builds a ServerListCache from the Koin Android context, the MutableValue bound under
 * "ServerListSizeType" and the unqualified UserDataCache. ServerListSizeFactory reads the same
 * qualified binding, and this lookup by raw class does not check the element type.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.ServerListCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import values.MutableValue

internal object UtilityConfigFactory : Function2<Scope, ParametersHolder, ServerListCache> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ServerListCache =
        ServerListCache(
            applicationContext = scope.androidContext(),
            serverListSizeTypeHolder = scope.get(MutableValue::class, named("ServerListSizeType"), null),
            userDataCache = scope.get(UserDataCache::class, null, null),
        )
}
