package com.zentarix.client.di

import ae.Scope
import approvers.DeviceBiometricApprover
import com.zentarix.client.common.BiometricApprover
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * Returns the device variant of BiometricApprover, built from the Android context alone.
 */
internal object DeviceBiometricApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricApprover {
        return DeviceBiometricApprover(
            scope.androidContext()
        )
    }
}
