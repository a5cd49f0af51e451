package com.zentarix.client.di

import org.koin.core.scope.Scope
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

/**
 * Uses getInstance rather than a constructor, so JalnoTroDatabase itself decides whether
 * the instance is shared.
 */
internal object JalnoTroDatabaseFactory : (Scope, ParametersHolder) -> JalnoTroDatabase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JalnoTroDatabase {
        return JalnoTroDatabase.getDatabase(
            scope.androidContext()
        )
    }
}
