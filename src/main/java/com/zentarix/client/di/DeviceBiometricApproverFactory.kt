/*
 * Provides a BiometricApprover backed by DeviceBiometricApprover, built from the Android context
 * alone; it is one of several factories here that return the BiometricApprover interface.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import approvers.DeviceBiometricApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object DeviceBiometricApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricApprover {
        return DeviceBiometricApprover(
            scope.androidContext()
        )
    }
}
