/*
 * A WorkManager worker whose every run ends at once with a failure result, doing no work.
 */
package com.zentarix.client.data.events

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class EventTypesWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters)  {
  override fun doWork(): Result {
    return Result.failure()
  }
}
