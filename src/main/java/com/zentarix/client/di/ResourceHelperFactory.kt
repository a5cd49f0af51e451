/*
 * Supplies a FinishReceiver as a CancelStartScreenReceiver holding the callback the caller passes
 * as the first definition parameter. Resolving it with no parameters fails at the destructuring
 * step.
 */
package com.zentarix.client.di

import app.ui.common.FinishReceiver
import com.zentarix.client.utility.CancelStartScreenReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object ResourceHelperFactory :  (Scope, ParametersHolder) -> FinishReceiver {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FinishReceiver {
        // The callback comes in as the first definition parameter
        val (onFinish: () -> Unit) = parametersHolder
        return CancelStartScreenReceiver(
            onFinish = onFinish
        )
    }
}
