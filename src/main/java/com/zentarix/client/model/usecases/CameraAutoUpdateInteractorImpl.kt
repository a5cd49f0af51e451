/*
 * Keeps a polling loop per camera that refreshes that camera through the cameras provider and then
 * waits the camera's delay before the next refresh. Enabling a camera replaces any loop it already
 * has, and disabling cancels the loop but keeps the entry so its delay is remembered. From
 * construction the instance observes the app state, and on each return to the foreground it
 * launches new loops for the enabled entries. Loops run in the lifecycle provider's scope, so they
 * end when that scope is cancelled.
 */
package com.zentarix.client.model.usecases

import androidx.lifecycle.Observer
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.data.error.NetworkError
import app.archive.AutoUpdateController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.ui.common.LifecycleProvider

class CameraAutoUpdateInteractorImpl :
	AutoUpdateController,
	KoinComponent,
	Observer<AppState> {

	/**
	 * Keeps the delay and enabled flag next to the job so the loop can be relaunched later with
	 * the same delay.
	 */
	private data class CameraUpdateJobInfo(val updateDelay: Long, val isEnabled: Boolean, val updateJob: Job)

	private val camerasProvider: CamerasProvider by inject()

	private val appForegroundLifeCycleScopeProvider: LifecycleProvider by inject()

	/**
	 * Keyed by camera id; entries are never removed, and a disabled camera stays with isEnabled
	 * false.
	 */
	private val cameraUpdateJobsMap = HashMap<String, CameraUpdateJobInfo>()

	private val logger: Logger by inject()

	init {
		get<AppLifeCycleRepository>().appStateLiveData.observeForever(this)
	}

	override fun setAutoUpdateEnabled(cameraId: String, updateDelay: Long) {
		// Cancelling first keeps a repeated enable from leaving two loops polling one camera.
		cameraUpdateJobsMap[cameraId]?.updateJob?.cancel()
		cameraUpdateJobsMap[cameraId] = CameraUpdateJobInfo(updateDelay, true, fireUpdateJob(cameraId, updateDelay))
	}

	override fun setAutoUpdateDisabled(cameraId: String) {
		cameraUpdateJobsMap[cameraId]?.let {
			it.updateJob.cancel()
			// Kept with isEnabled false so onChanged skips it; an id that was never enabled is
			// ignored.
			cameraUpdateJobsMap[cameraId] = it.copy(isEnabled = false)
		}
	}

	private fun fireUpdateJob(cameraId: String, updateDelay: Long): Job {
		SdkLogger.debug("fireUpdateJobStart $cameraId")
		return appForegroundLifeCycleScopeProvider.lifecycleScope.launch {
			while (isActive) {
				try {
					// The refresh comes before the delay, so the first one runs at once; a
					// NetworkError is logged and the loop goes on, while any other exception ends
					// the loop.
					camerasProvider.updateAndGetCamera(cameraId)
				} catch (error: NetworkError) {
					logger.error(error)
				}
				delay(updateDelay)
			}
		}
	}

	// Restarts the update jobs of enabled cameras when the app returns to the foreground.
	override fun onChanged(state: AppState) {
		if (state == AppState.IN_FOREGROUND) {
			// mapValues builds a separate map first, so the entries are written back only after
			// iteration ends.
			cameraUpdateJobsMap.mapValues {
				if (it.value.isEnabled) {
					it.value.copy(updateJob = fireUpdateJob(it.key, it.value.updateDelay))
				} else {
					it.value
				}
			}.forEach {
				cameraUpdateJobsMap[it.key] = it.value
			}
		}
	}
}
