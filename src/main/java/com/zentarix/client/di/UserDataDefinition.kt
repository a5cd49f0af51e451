/*
 * Koin definition function for BiometricApprover; each call builds a new BiometricApproverImpl
 * from the TutorialScreensLoader and UserDataCache resolved in the given scope, and the parameters
 * are ignored.
 */
package com.zentarix.client.di

import biometric.BiometricApproverImpl
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.ui.TutorialScreensLoader

/**
 * Определение [BiometricApprover].
 */
object UserDataDefinition : (Scope, ParametersHolder) -> BiometricApprover {
  override fun invoke(scope: Scope, params: ParametersHolder): BiometricApprover {
    return BiometricApproverImpl(
      scope.get<TutorialScreensLoader>(),
      scope.get<UserDataCache>(),
    )
  }
}
