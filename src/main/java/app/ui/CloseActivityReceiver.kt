/*
 * Broadcast receiver that logs and finishes the activity it was built with when any non-null
 * intent arrives. The activity is held by a weak reference, so the receiver does not keep it
 * alive.
 */
package app.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CloseActivityReceiver(activity: Activity) : KoinComponent, BroadcastReceiver() {
    private val logger by inject<Logger>()
    private val activityRef = WeakReference(activity)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val activity = activityRef.get()
            // Does nothing if the activity was collected or is already finishing, so repeated
            // broadcasts finish it at most once.
            if (activity != null && !activity.isFinishing) {
                logger.log("Companion app started")
                activityRef.get()?.finish()
            }
        }
    }
}
