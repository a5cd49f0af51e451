/*
 * Creates a TemperatureScale from the Android context registered with Koin. That context must have
 * been supplied at startup, or androidContext() throws.
 */
package com.zentarix.client.di

import com.zentarix.client.model.TemperatureScale
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object TemperatureScaleFactory : (Scope, ParametersHolder) -> TemperatureScale {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TemperatureScale =
        TemperatureScale(scope.androidContext())
}
