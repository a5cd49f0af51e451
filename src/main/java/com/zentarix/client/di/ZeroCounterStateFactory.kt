/*
 * Creates a new MutableValue<Int> starting at 0 on each call; scope and parameters are unused.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import values.MutableValue

internal object ZeroCounterStateFactory : Function2<Scope, ParametersHolder, MutableValue<Int>> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MutableValue<Int> = MutableValue(0)
}
