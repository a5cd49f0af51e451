/*
 * Supplies a BiometricApprover by wrapping the Android context registered with Koin in a
 * ScopedApprover. If no context was registered, androidContext() throws before construction.
 */
package com.zentarix.client.di

import approvers.ScopedApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object FeatureApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BiometricApprover =
        ScopedApprover(scope.androidContext())
}
