/*
 * Builds a CameraViewModelFactory from a String parameter at index 0 and a CameraPreviewLiveData
 * at index 1, plus three unqualified bindings from the scope: CamerasProvider,
 * ResourceStringProvider and ResourceDimens.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.ui.common.ResourceDimens
import app.ui.common.ResourceStringProvider

internal object ArgsBoundSessionFactory :
    Function2<Scope, ParametersHolder, CameraViewModelFactory> {

    /**
     * The CameraPreviewLiveData parameter lands third, between CamerasProvider and
     * ResourceStringProvider, not second.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraViewModelFactory =
        CameraViewModelFactory(
            parametersHolder.elementAt(0, String::class),
            scope.get(CamerasProvider::class, null, null),
            parametersHolder.elementAt(1, CameraPreviewLiveData::class),
            scope.get(ResourceStringProvider::class, null, null),
            scope.get(ResourceDimens::class, null, null),
        )
}
