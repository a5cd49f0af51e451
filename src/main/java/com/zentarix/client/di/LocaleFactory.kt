package com.zentarix.client.di

import ae.Scope
import com.zentarix.client.utility.applicationLocale
import java.util.Locale
import app.di.android.androidContext
import xd.ParametersHolder

internal object LocaleFactory : (Scope, ParametersHolder) -> Locale {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Locale {
        // Computed from the context at resolution time, so a later locale change needs a fresh
        // lookup.
        return applicationLocale(scope.androidContext())
    }
}
