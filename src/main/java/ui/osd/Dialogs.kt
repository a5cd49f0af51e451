/*
 * Builds two Material alert dialogs for ExitConfirmActivity and shows them at once, returning the
 * shown dialog. The error dialog's positive button finishes the activity through
 * finishAfterConfirm, while its negative button only closes it.
 */
package ui.osd

import android.content.DialogInterface
import com.zentarix.client.ResourceIds
import com.zentarix.client.ui.ExitConfirmActivity
import com.zentarix.client.utility.setMessageRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun ExitConfirmActivity.showOsdSettingsErrorDialog() = MaterialAlertDialogBuilder(this)
    .setMessage(ResourceIds.osdSettingsErrorMessage)
    .setPositiveButton(ResourceIds.osdSettingsErrorPositiveButtonText) { dialog, which -> onOsdErrorOk(dialog, which) }
    .setNegativeButton(ResourceIds.negativeButtonText, null)
    .show()

private fun ExitConfirmActivity.onOsdErrorOk(dialog: DialogInterface, which: Int) {
    finishAfterConfirm()
}

/**
 * setCancelable(false) stops back presses and outside taps from closing this dialog, so only its
 * negative button dismisses it.
 */
fun ExitConfirmActivity.buildInfoDialog() = MaterialAlertDialogBuilder(this)
    .apply { setMessageRes(ResourceIds.infoDialogMessage) }
    .setNegativeButton(ResourceIds.negativeButtonText, null)
    .setCancelable(false)
    .show()
