package com.zentarix.client.ui.wizard

import androidx.lifecycle.lifecycleScope
import attachments.AttachmentRepository
import com.zentarix.client.ui.wizard.connection.ConnectionWatcher
import org.koin.android.ext.android.inject

/**
 * A wizard step that watches the camera join the account while it is shown (the step starts and
 * stops the check) and hears how that ends.
 */
abstract class WizardFlowActivity : WizardActivity() {

    private val attachmentRepository: AttachmentRepository by inject()
    private var watcher: ConnectionWatcher? = null

    protected fun startConnectionCheck() {
        stopConnectionCheck()
        watcher = ConnectionWatcher(wizardContext, attachmentRepository, camerasProvider()).also {
            it.start(lifecycleScope, object : ConnectionWatcher.Listener {
                override fun onConnected() = onCameraConnected()

                override fun onError(type: ConnectionWatcher.ErrorType) {
                    if (type == ConnectionWatcher.ErrorType.Timeout) showConnectionTimeout() else showConnectionFailure()
                }
            })
        }
    }

    protected fun stopConnectionCheck() {
        watcher?.stop()
        watcher = null
    }

    abstract fun showConnectionTimeout()

    abstract fun showConnectionFailure()

    abstract fun onCameraConnected()
}
