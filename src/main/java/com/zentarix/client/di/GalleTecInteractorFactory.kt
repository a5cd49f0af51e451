/*
 * Returns GalleTecInteractorImpl as the ExportedRecordsSource through its no-argument constructor,
 * so neither the scope nor the definition parameters are consulted.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import app.archive.ExportedRecordsSource
import com.zentarix.client.model.usecases.GalleTecInteractorImpl
import org.koin.core.parameter.ParametersHolder

internal object GalleTecInteractorFactory : (Scope, ParametersHolder) -> ExportedRecordsSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportedRecordsSource {
        return GalleTecInteractorImpl()
    }
}
