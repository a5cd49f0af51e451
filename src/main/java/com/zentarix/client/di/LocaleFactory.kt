/*
 * Provides a Locale computed by the applicationLocale extension on the Android context, evaluated
 * anew each time this factory is invoked.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.utility.applicationLocale
import java.util.Locale
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object LocaleFactory : (Scope, ParametersHolder) -> Locale {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Locale {
        return scope.androidContext().applicationLocale()
    }
}
