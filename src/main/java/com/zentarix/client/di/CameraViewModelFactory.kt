/*
 * Builds an OsdSettingsViewModel for one camera id, giving it that camera's live data from the
 * cameras provider together with the preview source and the string and dimension lookups.
 */
package com.zentarix.client.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import ui.osd.OsdSettingsViewModel
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.sdk.network.data.v5.Camera
import app.ui.common.ResourceDimens
import app.ui.common.ResourceStringProvider

internal class CameraViewModelFactory(
    private val cameraId: String,
    private val camerasProvider: CamerasProvider,
    private val cameraPreviewProvider: CameraPreviewLiveData,
    private val stringSupplier: ResourceStringProvider,
    private val dimenSupplier: ResourceDimens,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted: each call builds a new OsdSettingsViewModel for the stored
     * camera id and casts it to T without a check.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OsdSettingsViewModel(
            cameraId,
            camerasProvider.getCameraAsLiveData(cameraId) as NetworkCallController<Camera?>,
            cameraPreviewProvider,
            stringSupplier,
            dimenSupplier
        ) as T
    }
}
