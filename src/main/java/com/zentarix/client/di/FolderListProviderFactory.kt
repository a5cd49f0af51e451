/*
 * Creates a FolderListProvider with its no-argument constructor whenever Koin runs this
 * definition, and ignores the scope and the definition parameters.
 */
package com.zentarix.client.di

import folders.FolderListProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object FolderListProviderFactory : (Scope, ParametersHolder) -> FolderListProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FolderListProvider {
        return FolderListProvider()
    }
}
