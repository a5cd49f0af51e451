/*
 * Runs the export of a chosen archive range for a camera from the player screen and reports the
 * outcome. A wait dialog that cannot be cancelled is shown inside the activity's lifecycle scope,
 * and the export is requested through ExportedRecordsRepository. The dialog is dismissed on both
 * success and failure before a snackbar appears. Success offers a shortcut to the exported
 * archives screen. A failure other than an empty interval offers a retry that reruns the whole
 * flow with the same range.
 */
package player

import android.content.Intent
import android.view.View
import androidx.core.app.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.api.ExportedRecordsRepository
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.ui.galletec.GalleTecActivity
import com.zentarix.client.utility.setMessageRes
import com.zentarix.sdk.network.data.error.EmptyIntervalError
import dialog.AlertDialogBuilder
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.get

/**
 * Сценарий подтверждения выбранного интервала экспорта в плеере
 *
 */

object PlayerRangeConfirmScenario {

    /**
     * JvmStatic lets Java callers invoke this as a static method on the object. from and till are
     * passed to the repository unchanged.
     */
    @JvmStatic
    fun onRangeConfirmed(
        activity: ComponentActivity,
        cameraId: String,
        from: Long,
        till: Long
    ) {
        // Runs in the activity's lifecycle scope, so the work is cancelled together with that
        // lifecycle.
        activity.lifecycleScope.launch {
            val alertDialog = AlertDialogBuilder(activity)
                .apply {
                    setMessageRes(
                        R.string.player_waitExport_message
                    )
                    setNegativeButton(
                        R.string.general_no,
                        null
                    )
                    setCancelable(false)
                }
                .show()
            val exportedRecordsRepository = activity.get<ExportedRecordsRepository>()

            // Snackbars are anchored to the activity's root content view.
            val view = activity.findViewById<View>(android.R.id.content)
            try {
                exportedRecordsRepository.exportArchive(cameraId, from, till)
                alertDialog.dismiss()
                Snackbar.make(view, R.string.exportFragment_message_exportStarted, 4_000)
                    .setAction(R.string.general_open) {
                        openExportedArchives(activity, it)
                    }
                    .show()
            } catch (throwable: Exception) {
                alertDialog.dismiss()
                throwable.printStackTrace()
                activity.get<Logger>().error(throwable)

                // An empty interval gets its own message and no retry action. Every other
                // exception gets the generic error message plus a retry action.
                val isEmptyInterval = throwable is EmptyIntervalError
                val snackbar = Snackbar.make(
                    view,
                    if (isEmptyInterval) {
                        R.string.exportFragment_message_exportStarted_emptyIntervalError
                    } else {
                        R.string.exportFragment_message_exportError
                    },
                    4_000,
                )

                if (!isEmptyInterval) {
                    snackbar.setAction(R.string.general_retry) {
                        // Retry calls onRangeConfirmed again, so the wait dialog reappears and the
                        // same range is requested again.
                        retryExport(activity, cameraId, from, till, it)
                    }
                }

                snackbar.show()
            }
        }
    }

    private fun openExportedArchives(activity: ComponentActivity, view: View) {
        val intent = Intent(activity, GalleTecActivity::class.java)
        activity.startActivity(intent)
    }

    private fun retryExport(activity: ComponentActivity, cameraId: String, from: Long, till: Long, view: View) {
        onRangeConfirmed(activity, cameraId, from, till)
    }
}
