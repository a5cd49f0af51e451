/*
 * Builds an OsdTextPositioningViewModel for one camera, giving it that camera's live data from the
 * provider and the shared preview source.
 */
package com.zentarix.client.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import ui.osd.OsdTextPositioningViewModel

internal class CameraPreviewViewModelFactory(
    private val cameraId: String,
    private val camerasProvider: CamerasProvider,
    private val cameraPreviewProvider: CameraPreviewLiveData
) : ViewModelProvider.Factory {

    /**
     * The unchecked cast means modelClass is never consulted, so every request gets an
     * OsdTextPositioningViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OsdTextPositioningViewModel(cameraId,
            camerasProvider.getCameraAsLiveData(cameraId), cameraPreviewProvider) as T
    }
}
