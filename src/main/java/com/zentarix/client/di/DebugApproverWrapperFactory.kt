/*
 * Looks up the approver by its qualifier on each invocation and returns a new DelegatingApprover
 * around it. The lookup fails unless a BiometricApprover is defined under exactly that name.
 */
package com.zentarix.client.di

import approvers.DelegatingApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Wraps the approver bound under the "DebugApprover" qualifier.
 */
internal object DebugApproverWrapperFactory : Function2<Scope, ParametersHolder, BiometricApprover> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BiometricApprover {
        val approver: BiometricApprover = scope.get(BiometricApprover::class, named("DebugApprover"), null)
        return DelegatingApprover(approver)
    }
}
