package com.zentarix.client.ui

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.widget.ActionAvailability

/**
 * A settings screen that asks before it is left with unsaved changes. A screen that implements
 * ActionAvailability reports unsaved changes through isActive(); Back (and the up arrow, which
 * ToolbarActivity routes to Back) then asks whether to save them (finishAfterConfirm) or to leave
 * without saving (finishWithoutConfirm). Without changes the screen leaves through
 * finishWithoutConfirm at once.
 */
abstract class ExitConfirmActivity(contentLayoutId: Int = 0) : ToolbarActivity(contentLayoutId) {

    /** Saves what the screen holds and closes it. */
    abstract fun finishAfterConfirm()

    /** Closes the screen without saving. */
    abstract fun finishWithoutConfirm()

    protected open fun hasUnsavedChanges(): Boolean = (this as? ActionAvailability)?.isActive == true

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            showExitConfirmation()
        } else {
            finishWithoutConfirm()
        }
    }

    private fun showExitConfirmation() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.exit_confirm_message)
            .setPositiveButton(R.string.exit_confirm_save) { _, _ -> finishAfterConfirm() }
            .setNegativeButton(R.string.exit_confirm_discard) { _, _ -> finishWithoutConfirm() }
            .setNeutralButton(R.string.button_cancel, null)
            .show()
    }
}
