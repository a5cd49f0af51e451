package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.getoco.cloudclient.R
import com.zentarix.client.ui.wizard.WizardActivity

/** A step of the camera's move onto Wi-Fi: a title, a message and a button that goes on. */
abstract class WifiStep : WizardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wizard2_wifi_step)
        setTitle(getToolbarTitleRes())
    }

    override fun initViews() {
        findViewById<View>(R.id.toolbar).visibility = if (hasToolbar()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.title).setText(getTitleRes())
        findViewById<TextView>(R.id.message).setText(getMessageRes())
        val next = findViewById<TextView>(R.id.next)
        next.setText(getButtonTextRes())
        next.setOnClickListener { proceedNext() }
    }

    protected fun setupBackButton() = bindBackButton(R.id.back_button)

    /** The step's own back button; it stays hidden unless a step shows it. */
    protected open fun bindBackButton(@IdRes buttonId: Int) {}

    protected abstract fun proceedNext()

    protected open fun hasToolbar(): Boolean = false

    @StringRes
    protected abstract fun getTitleRes(): Int

    @StringRes
    protected abstract fun getMessageRes(): Int

    @StringRes
    protected open fun getButtonTextRes(): Int = R.string.oldwizard_next

    @StringRes
    protected abstract fun getToolbarTitleRes(): Int
}
