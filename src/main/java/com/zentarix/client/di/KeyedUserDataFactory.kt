/*
 * Builds a KeyedBiometricApprover from one dependency resolved by type and a String key that the
 * caller supplies at resolution time.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import approvers.KeyedBiometricApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.parameter.ParametersHolder

internal object KeyedUserDataFactory : (Scope, ParametersHolder) -> BiometricApprover {
    /**
     * Callers must pass the key, for example get { parametersOf(key) }; without it component1
     * throws instead of producing a value.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): BiometricApprover {
        // The key comes in as the first definition parameter.
        val key = parameters.component1<String>()
        return KeyedBiometricApprover(
            scope.get(),
            key
        )
    }
}
