package com.zentarix.client.ui.wizard.methods

import android.os.Bundle
import android.view.View
import com.getoco.cloudclient.R
import com.zentarix.client.ui.wizard.WizardActivity

/** A step of an attachment method: a message and a button that goes on to choosing the Wi-Fi network. */
abstract class MethodStepBase : WizardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wizard2_method_step)
    }

    override fun initViews() {
        findViewById<View>(R.id.next).setOnClickListener { openNetworkChoose() }
    }

    protected abstract fun openNetworkChoose()
}
