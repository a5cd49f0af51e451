/*
 * Returns WorkManager's process-wide instance for the Koin Android context; repeated calls yield
 * the same object, so this binding adds no state of its own.
 */
package com.zentarix.client.di

import androidx.work.WorkManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkManagerFactory : Function2<Scope, ParametersHolder, WorkManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): WorkManager =
        WorkManager.getInstance(scope.androidContext())
}
