package com.zentarix.client.features

import android.app.Activity
import android.content.Intent
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.ui.settings.EnterPasscodeController

/**
 * [IntentFactory] implementation that creates an intent to start [EnterPasscodeController].
 */
class EnterPasscodeIntentProvider : IntentFactory {
    
    override fun createIntent(from: Activity): Intent {
        return EnterPasscodeController.createIntent(from)
    }
}
