/*
 * Wraps the MutableValue bound under "ServerListSizeType" in a RefreshIntervalProvider. The lookup
 * uses the raw MutableValue class, so its element type is not checked here. UtilityConfigFactory
 * resolves the same qualifier.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.RefreshIntervalProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import values.MutableValue

internal object ServerListSizeFactory : Function2<Scope, ParametersHolder, RefreshIntervalProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): RefreshIntervalProvider =
        RefreshIntervalProvider(scope.get(MutableValue::class, named("ServerListSizeType"), null))
}
