/*
 * Wraps the approver registered under the "BiometricApprover" name in a CachedBiometricApprover,
 * together with a second dependency resolved by type.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import approvers.CachedBiometricApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named as b

internal object BiometricApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricApprover {
        return CachedBiometricApprover(
            scope.get(b("BiometricApprover")),
            scope.get()
        )
    }
}
