package com.zentarix.client.di

import ae.Scope
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import app.di.android.androidContext
import xd.ParametersHolder

/**
 * Uses getInstance rather than a constructor, so JalnoTroDatabase itself decides whether
 * the instance is shared.
 */
internal object JalnoTroDatabaseFactory : (Scope, ParametersHolder) -> JalnoTroDatabase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JalnoTroDatabase {
        return JalnoTroDatabase.getInstance(
            scope.androidContext()
        )
    }
}
