/*
 * Supplies an AutoUpdateController by constructing a new CameraAutoUpdateInteractorImpl on each
 * call; it needs nothing from the scope, and any parameters passed are ignored.
 */
package com.zentarix.client.di

import app.archive.AutoUpdateController
import com.zentarix.client.model.usecases.CameraAutoUpdateInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraAutoUpdateInteractorFactory :
    Function2<Scope, ParametersHolder, AutoUpdateController> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AutoUpdateController =
        CameraAutoUpdateInteractorImpl()
}
