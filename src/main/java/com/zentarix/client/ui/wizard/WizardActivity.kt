package com.zentarix.client.ui.wizard

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.zentarix.client.ViewIds
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.ui.wizard.flow.CameraVendorsStore
import com.zentarix.client.ui.wizard.flow.WizardState

/**
 * A screen of the add-camera wizard. It works on the wizard's current run ([wizardContext]) and
 * fills its views in [setupViews] once created.
 */
abstract class WizardActivity : ToolbarActivity() {

    private var homeAsUpEnabled = true
    private var description: String? = null

    /** The wizard run this screen is a step of. */
    val wizardContext: WizardState get() = WizardState.current

    /** The vendors and models the wizard has loaded. */
    val cameraVendorsStore: CameraVendorsStore get() = CameraVendorsStore

    /** Fills the screen's views from [wizardContext]; called after onCreate unless the screen is finishing. */
    protected open fun setupViews() {}

    /** Whether the toolbar shows the up arrow; applied when the screen has a toolbar. */
    protected fun setHomeAsUpEnabled(enabled: Boolean) {
        homeAsUpEnabled = enabled
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    /** Shows the step's explanation under the title. */
    protected fun showDescription(description: String) {
        this.description = description
        setSubtitle(description)
    }

    /** The wizard run lacks what this step needs: the step closes and the previous screen shows again. */
    protected fun handleInsufficientInfo() {
        finish()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (findViewById<Toolbar>(ViewIds.toolbar) != null) {
            configureToolbar(homeAsUpEnabled, false)
            description?.let { setSubtitle(it) }
        }
        if (!isFinishing) setupViews()
    }
}
