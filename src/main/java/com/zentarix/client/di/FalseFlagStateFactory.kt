/*
 * Creates a new MutableValue<Boolean> starting at false on each call; scope and parameters are
 * unused.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import values.MutableValue

internal object FalseFlagStateFactory : Function2<Scope, ParametersHolder, MutableValue<Boolean>> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MutableValue<Boolean> = MutableValue(false)
}
