/*
 * Builds a MotionDetectorViewModelFactory from two call-site parameters, a String at index 0 and a
 * CameraPreviewLiveData at index 1, plus a CamerasProvider resolved from the Koin scope.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import motiondetector.viewmodel.MotionDetectorViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ArgsBoundCameraFactory :
    Function2<Scope, ParametersHolder, MotionDetectorViewModelFactory> {

    /**
     * Callers must pass both parameters in this order.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MotionDetectorViewModelFactory =
        MotionDetectorViewModelFactory(
            parametersHolder.elementAt(0, String::class),
            parametersHolder.elementAt(1, CameraPreviewLiveData::class),
            scope.get(CamerasProvider::class, null, null),
        )
}
