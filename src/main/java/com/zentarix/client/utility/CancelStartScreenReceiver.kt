package com.zentarix.client.utility

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ui.common.FinishReceiver

internal class CancelStartScreenReceiver(onFinish: () -> Unit) : FinishReceiver(onFinish), KoinComponent {

    private val logger: Logger by inject()

    override fun handleReceive(context: Context) {
        // Registers this receiver for the cancel action, so a later broadcast of that action ends
        // the start screen through onFinish.
        // The app sends it to its own package, so the receiver needs no export.
        ContextCompat.registerReceiver(
            context,
            this,
            IntentFilter("com.getoco.cloudclient.CANCEL_START_SCREEN_ACTION"),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is ignored and does not finish.
        intent ?: return
        logger.info("finish - ExampleApp started, cancelling start activity...")
        onFinish()
    }

}
