package ui.osd

import android.content.DialogInterface
import com.zentarix.client.ResourceIds
import com.zentarix.client.ui.ExitConfirmActivity
import com.zentarix.client.utility.setMessageRes

/**
 * The positive button finishes the activity through finishAfterConfirm; the negative button has no
 * listener.
 */
fun ExitConfirmActivity.showOsdSettingsErrorDialog() = n4.b_2(this)
    .G(ResourceIds.osdSettingsErrorMessage)
    .P(ResourceIds.osdSettingsErrorPositiveButtonText) { dialog, which -> onOsdErrorOk(dialog, which) }
    .J(ResourceIds.negativeButtonText, null)
    .x()

private fun ExitConfirmActivity.onOsdErrorOk(dialog: DialogInterface, which: Int) {
    finishAfterConfirm()
}

/**
 * Message-only dialog with a single negative button and no listener.
 */
fun ExitConfirmActivity.buildInfoDialog() = n4.b_2(this)
    .apply { setMessageRes(ResourceIds.infoDialogMessage) }
    .J(ResourceIds.negativeButtonText, null)
    .C(false)
    .x()
