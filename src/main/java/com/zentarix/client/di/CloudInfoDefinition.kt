/*
 * Koin definition function for a CloudInfoHolder of CloudInfo; each call ignores scope and
 * parameters and returns a new holder created with null.
 */
package com.zentarix.client.di

import com.zentarix.sdk.network.data.v5.CloudInfo
import holders.CloudInfoHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Определение [CloudInfoHolder].
 */
object CloudInfoDefinition : (Scope, ParametersHolder) -> CloudInfoHolder<CloudInfo> {
  override fun invoke(scope: Scope, params: ParametersHolder): CloudInfoHolder<CloudInfo> {
    return CloudInfoHolder(null)
  }
}
