/*
 * Drives a software-update screen for one camera server by publishing an UpdateState through a
 * read-only StateFlow. It starts at Checking, and requestUpdateServerInfo runs once at
 * construction and can be called again to refresh. Each request waits for the camera feed, fetches
 * version info on the IO dispatcher, then publishes UpToDate or UpdateAvailable.
 */
package com.zentarix.client.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.common.awaitFirstResult
import com.zentarix.client.model.CameraContext
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.hasFirmwareUpdateFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoftwareUpdateControllerViewModel(
    private val cameraContext: CameraContext,
    private val versionInfoRepository: VersionInfoRepository
) : ViewModel() {

    private val mutableState = MutableStateFlow<UpdateState>(UpdateState.Checking)
    val state: StateFlow<UpdateState> = mutableState.asStateFlow()

    init {
        requestUpdateServerInfo()
    }

    fun requestUpdateServerInfo() {
        viewModelScope.launch {
            // Only Idle is turned back into Checking, so a refresh from UpToDate or
            // UpdateAvailable keeps the earlier result on screen while it loads.
            if (mutableState.value is UpdateState.Idle) {
                mutableState.value = UpdateState.Checking
            }
            val versionInfo = try {
                // Suspends until the camera feed yields its first result, so the version request
                // is not sent before then.
                cameraContext.cameraFeed.awaitFirstResult()
                withContext(Dispatchers.IO) {
                    versionInfoRepository.getServerVersionInfo(cameraContext.serverId)
                }
            } catch (e: NetworkError) {
                // A failed refresh leaves any earlier result in place; only a Checking state falls
                // back to Idle.
                if (mutableState.value is UpdateState.Checking) {
                    mutableState.value = UpdateState.Idle
                }
                return@launch
            }
            val server = cameraContext.server
            // A null available update means the server is up to date.
            mutableState.value = if (versionInfo.available == null) {
                UpdateState.UpToDate(
                    version = versionInfo.current,
                    isEmbedded = server.isEmbedded
                )
            } else {
                UpdateState.UpdateAvailable(
                    currentVersion = versionInfo.current,
                    newVersion = versionInfo.available,
                    name = server.name,
                    canUpdateNow = checkNotNull(cameraContext.cameraFeed.liveData.value).hasFirmwareUpdateFeature
                )
            }
        }
    }

}
