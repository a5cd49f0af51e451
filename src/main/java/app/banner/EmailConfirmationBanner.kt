/*
 * Builds a banner with a neutral color and no icon whose action resends an email confirmation
 * message through the BannerController. performAction shows a progress dialog, calls the
 * controller, and on a NetworkError waits in showAndAwait for the user to pick retry or OK. A
 * result leads to a success dialog and removes the banner. Any link in the message opens feedback
 * instead, and dismissing the banner reports back to the controller.
 */
package app.banner

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.archive.BannerController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.ui.FeedbackController
import com.zentarix.client.utility.setMessageRes
import com.zentarix.feature.banner.data.Banner
import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType
import com.zentarix.feature.banner.ui.Dismissable
import com.zentarix.sdk.network.data.error.NetworkError
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine

class EmailConfirmationBanner(private val useCase: BannerController) : Banner() {

    companion object {
        /**
         * The class name doubles as the id, so other code can find this banner through the
         * companion without an instance.
         */
        val bannerId: String = EmailConfirmationBanner::class.java.name
    }

    override val id: String
        get() = bannerId

    override val message: String
        get() = context.getString(R.string.email_confirmation_body_markdown)

    override val color: BannerColor
        get() = BannerColor.NEUTRAL

    override val iconType: BannerIconType?
        get() = null

    override val actionLabel: String
        get() = context.getString(R.string.email_confirmation_resend)

    override suspend fun performAction(dismissable: Dismissable) {
        // The job is captured here so the progress dialog's Cancel button can cancel this whole
        // coroutine, interrupting the suspended send call.
        val currentJob = coroutineContext.job
        // Sends again after each network failure for as long as the user chooses to retry
        while (true) {
            val progressDialog = MaterialAlertDialogBuilder(context).apply {
                setTitle(R.string.pleaseWait)
                setMessageRes(R.string.emailConfirmationSending)
                setNegativeButton(R.string.cancel) { _, _ ->
                    currentJob.cancel()
                }
                // With back and outside taps disabled, the Cancel button is the only way to leave
                // the progress dialog.
                setCancelable(false)
            }.show()
            val result = try {
                try {
                    useCase.sendEmailConfirmationMessage()
                } finally {
                    progressDialog.dismiss()
                }
            } catch (ex: NetworkError) {
                // The dialog is shown before showAndAwait because setButton reads the label from
                // the already created button.
                val errorDialog = MaterialAlertDialogBuilder(context).apply {
                    setTitle(R.string.error)
                    setMessage(R.string.emailConfirmationSendingFailedMessage)
                    setPositiveButton(R.string.retry, null)
                    setNegativeButton(
                        android.R.string.ok,
                        null
                    )
                }.show()
                // OK ends the action and leaves the banner in place; Retry yields null, so the
                // loop sends again.
                if (!showAndAwait(errorDialog)) return
                null
            }
            if (result != null) {
                MaterialAlertDialogBuilder(context).apply {
                    setTitle(R.string.success)
                    setMessage(
                        context.getString(
                            R.string.email_confirmation_sent,
                            result.userLogin
                        )
                    )
                    setPositiveButton(android.R.string.ok, null)
                }.show()
                // The banner is removed only after a confirmed send.
                dismissable.dismiss()
                return
            }
        }
    }

    override suspend fun handleLink(dismissable: Dismissable, link: String) {
        // Every link gets the same handling whatever its value: feedback opens and the banner is
        // dismissed.
        FeedbackController.start(context)
        dismissable.dismiss()
    }

    override fun onDismissed() {
        useCase.onBannerDismiss()
    }

    private fun setButton(
        dialog: AlertDialog,
        which: Int,
        listener: DialogInterface.OnClickListener?
    ) {
        // Swaps in a new listener for a shown dialog's button while keeping its current text.
        dialog.setButton(which, dialog.getButton(which).text, listener)
    }

    // Resumes with true on the positive button and false on the negative one; cancelling the dialog cancels the wait
    private suspend fun showAndAwait(dialog: AlertDialog): Boolean {
        return suspendCancellableCoroutine { cont ->
            setButton(dialog, DialogInterface.BUTTON_POSITIVE) { _, _ ->
                cont.resume(true)
            }
            setButton(dialog, DialogInterface.BUTTON_NEGATIVE) { _, _ ->
                cont.resume(false)
            }
            dialog.setOnCancelListener { cont.cancel() }
            // The dialog is dismissed on every cancellation, including the job cancel from the
            // progress dialog.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }
}
