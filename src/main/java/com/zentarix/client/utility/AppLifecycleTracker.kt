/*
 * Derives the whole app's state from activity lifecycle callbacks by keeping running counts of
 * created, started, stopped and destroyed activities and comparing them. It writes CREATED to the
 * repository at construction, and later IN_FOREGROUND, IN_BACKGROUND or DESTORYING.
 */
package com.zentarix.client.utility

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zentarix.client.common.AppState
import com.zentarix.client.model.data.MutableAppLifeCycleRepository

class AppLifecycleTracker(
    private val lifecycleRepository: MutableAppLifeCycleRepository,
) : Application.ActivityLifecycleCallbacks {

    private var createdActivityCount = 0
    private var startedActivityCount = 0
    private var stoppedActivityCount = 0
    private var destroyedActivityCount = 0

    init {
        lifecycleRepository.setAppState(AppState.CREATED)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        ++createdActivityCount
    }

    override fun onActivityDestroyed(activity: Activity) {
        ++destroyedActivityCount
        // Equal counts mean no created activity is still alive.
        if (createdActivityCount == destroyedActivityCount) {
            lifecycleRepository.setAppState(AppState.DESTORYING)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // NOP
    }

    override fun onActivityResumed(activity: Activity) {
        // NOP
    }

    override fun onActivityStarted(activity: Activity) {
        ++startedActivityCount
        // Fires only when every earlier start was matched by a stop; e.g. a first start gives
        // started 1, stopped 0, so foreground, while a second activity starting during a
        // transition gives 2 and 0 and changes nothing.
        if (stoppedActivityCount == startedActivityCount - 1) {
            lifecycleRepository.setAppState(AppState.IN_FOREGROUND)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        ++stoppedActivityCount
        if (startedActivityCount == stoppedActivityCount) {
            lifecycleRepository.setAppState(AppState.IN_BACKGROUND)
        }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
        // NOP
    }
}
