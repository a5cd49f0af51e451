package com.zentarix.client.ui.wizard

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zentarix.client.ViewIds
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.AlertDialogs
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.flow.CameraVendorsStore
import com.zentarix.client.ui.wizard.flow.WizardState
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.applicationLocale
import logging.Logger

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

    @JvmField
    protected val log: Logger = logger

    /** Fills the screen's views from [wizardContext]; called after onCreate unless the screen is finishing. */
    protected open fun setupViews() {}

    /** The same as [setupViews], under the names the Java screens give it. */
    protected open fun initViews() {}
    protected open fun setUpViews() {}
    protected open fun bindViews() {}

    fun getWizardState(): WizardState = wizardContext

    fun getWizardId(): String = wizardContext.wizardId

    /** The camera the wizard works on: the app's current camera. */
    fun getCamera(): CameraContext = createBaseCameraContext()

    fun getCameraId(): String = getCamera().cameraId

    /** Loads the current camera's details. */
    fun getCameraLoader(): CameraContext = createBaseCameraContext()

    /** Makes a camera the app's current one. */
    fun getCameraRegistry(): CameraContextManager = cameraContextFactory

    /** The account's cameras. */
    fun getUserSession(): CamerasProvider = camerasProvider()

    fun getCallerScreen(): Class<*>? = wizardContext.callerScreen

    fun getResultExtras(): Bundle? = wizardContext.resultExtras

    /** The language the app shows. */
    fun getUserLocale(): LiveData<String> = MutableLiveData(applicationLocale().language)

    fun setStepTitle(@StringRes titleId: Int) = setTitle(titleId)

    fun setScreenTitle(@StringRes titleId: Int) = setTitle(titleId)

    fun setScreenTitleText(title: CharSequence) = setTitle(title)

    /** The toolbar's title, and whether it shows the up arrow. */
    protected fun initToolbar(title: CharSequence, homeAsUp: Boolean) {
        setTitle(title)
        setHomeAsUpEnabled(homeAsUp)
    }

    /** Applies the toolbar settings when the screen has a toolbar. */
    protected fun prepareToolbar() {
        if (findViewById<Toolbar>(ViewIds.toolbar) != null) configureToolbar(homeAsUpEnabled, false)
    }

    protected fun hideNavigationIcon() = setHomeAsUpEnabled(false)

    protected fun disableUpNavigation() = setHomeAsUpEnabled(false)

    protected fun setNavigationIcon(@DrawableRes iconId: Int) = setHomeIndicatorRes(iconId)

    /** Back to the previous step. */
    open fun navigateBack() {
        finish()
    }

    /** Back to the step that failed, which tries again when it shows. */
    protected fun retryConnection() {
        finish()
    }

    /** The soft keyboard covers part of the window: more than a quarter of the root view is hidden. */
    protected fun isKeyboardVisible(rootView: View): Boolean {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        return rootView.height - visible.height() > rootView.height / 4
    }

    /** A progress dialog for a call of this screen. */
    protected fun <T> createAlertDialogBuilder(): AlertDialogs.AlertDialogBuilder<T> = AlertDialogs.AlertDialogBuilder(this)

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
        if (!isFinishing) {
            initViews()
            setUpViews()
            bindViews()
            setupViews()
        }
    }
}
