/*
 * Builds an IntentApprover around the Intent the caller supplies as the first definition
 * parameter. Resolving it with no parameters, or with a first parameter that is not an Intent,
 * fails at the destructuring step.
 */
package com.zentarix.client.di

import android.content.Intent
import approvers.IntentApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object IntentApproverFactory : (Scope, ParametersHolder) -> BiometricApprover {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BiometricApprover {
        // The intent comes in as the first definition parameter
        val (intent: Intent) = parametersHolder
        return IntentApprover(intent = intent)
    }
}
