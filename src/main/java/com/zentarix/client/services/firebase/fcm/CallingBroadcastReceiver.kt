/*
 * Passes each received broadcast intent, with a camera repository and a utility helper injected
 * through Koin, to the current CallingService instance, and does nothing when getInstance returns
 * null.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.utility.UtilityHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CallingBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Both dependencies are resolved lazily on first access, inside onReceive.
     */
    private val cameraController: CameraRepository by inject()
    private val utilityHelper: UtilityHelper by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        CallingService.getInstance()?.handle(intent!!, cameraController, utilityHelper)
    }

}
