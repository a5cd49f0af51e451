/*
 * Produces an ArchiveExportUseCase through its no-argument constructor, so this factory reads
 * neither the scope nor the definition parameters.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.model.usecases.ArchiveExportUseCase
import org.koin.core.parameter.ParametersHolder

internal object ArchiveExportUseCaseFactory : (Scope, ParametersHolder) -> ArchiveExportUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ArchiveExportUseCase {
        return ArchiveExportUseCase()
    }
}
