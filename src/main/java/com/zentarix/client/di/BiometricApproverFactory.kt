package com.zentarix.client.di

import ae.Scope
import approvers.CachedBiometricApprover
import com.zentarix.client.common.BiometricApprover
import xd.ParametersHolder
import yd.b

/**
 * Receives the approver looked up with b("BiometricApprover") as its first argument, plus one more
 * scope dependency.
 */
internal object BiometricApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricApprover {
        return CachedBiometricApprover(
            scope.get(b("BiometricApprover")),
            scope.get()
        )
    }
}
