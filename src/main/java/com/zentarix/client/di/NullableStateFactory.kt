/*
 * Creates a new MutableValue that holds no PlayerAnalytics on each call, so readers must handle
 * null until a value is set.
 */
package com.zentarix.client.di

import player.analytics.PlayerAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import values.MutableValue

internal object NullableStateFactory :
    Function2<Scope, ParametersHolder, MutableValue<PlayerAnalytics?>> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MutableValue<PlayerAnalytics?> = MutableValue(null)
}
