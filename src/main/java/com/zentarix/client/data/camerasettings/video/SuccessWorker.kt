/*
 * Worker that does no work and reports success as soon as it runs, with no output data.
 */
package com.zentarix.client.data.camerasettings.video

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

internal class SuccessWorker constructor(
    appContext: Context,
    params: WorkerParameters,
) : Worker(appContext, params) {
    override fun doWork(): ListenableWorker.Result {
        return ListenableWorker.Result.success()
    }
}
