/*
 * Answers requests for AppVersionHolder<String?> with a new MutableStringValue built from its
 * no-argument constructor, without consulting the scope or the parameters.
 */
package com.zentarix.client.di

import version.AppVersionHolder
import clientinfo.MutableStringValue
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object EmptyValueHolderFactory : (Scope, ParametersHolder) -> AppVersionHolder<String?> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppVersionHolder<String?> =
        MutableStringValue()
}
