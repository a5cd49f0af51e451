/*
 * Builds a CameraPreviewViewModelFactory from two call-site parameters and the scope's
 * CamerasProvider. Parameter index and constructor position differ: the CameraPreviewLiveData at
 * index 1 goes third, after CamerasProvider, so reordering either side must keep that mapping.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ArgsBoundItemFactory :
    Function2<Scope, ParametersHolder, CameraPreviewViewModelFactory> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreviewViewModelFactory =
        CameraPreviewViewModelFactory(
            parametersHolder.elementAt(0, String::class),
            scope.get(CamerasProvider::class, null, null),
            parametersHolder.elementAt(1, CameraPreviewLiveData::class),
        )
}
