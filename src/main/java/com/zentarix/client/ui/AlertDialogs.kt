package com.zentarix.client.ui

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall

/** The plain message dialogs of the screens that name them AlertDialogs; see [AlertDialogs2]. */
object AlertDialogs {

    fun interface RetryCallback {
        fun onRetry()
    }

    /** A spinning progress dialog, not yet shown; cancelling it (Back) runs onCancel. A titleId of 0 gives no title. */
    @JvmStatic
    fun createProgressDialog(context: Context, @StringRes titleId: Int, message: CharSequence, onCancel: (() -> Unit)?): MaterialDialog =
        MaterialDialog.Builder(context)
            .apply { if (titleId != 0) title(titleId) }
            .content(message)
            .progress(true, 0)
            .cancelListener { onCancel?.invoke() }
            .build()

    /** An error message, not yet shown, whose button runs onOk. */
    @JvmStatic
    fun createErrorDialog(context: Context, message: CharSequence, title: CharSequence, @StringRes okTextId: Int, onOk: Runnable): Dialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okTextId) { _, _ -> onOk.run() }
            .create()

    /** A failed request with retry and cancel buttons; a titleId of 0 puts the error's own message in the title. */
    @JvmStatic
    fun showNetworkError(
        context: Context,
        error: NetworkError,
        @StringRes titleId: Int,
        @StringRes messageId: Int,
        callback: RetryCallback,
        @StringRes retryTextId: Int,
        @StringRes cancelTextId: Int,
    ): AlertDialogs2.DialogHandle = AlertDialogs2.showRetryError(
        context, if (titleId == 0) error.message.orEmpty() else null, titleId, messageId,
        { callback.onRetry() }, retryTextId, cancelTextId,
    )

    /** Shows [message] under [title] with an OK button. */
    @JvmStatic
    fun show(context: Context, message: CharSequence, title: CharSequence?): AlertDialogs2.DialogHandle =
        AlertDialogs2.showAlert(context, message, title)

    /**
     * A progress dialog for a call: build() gives the call's listener, which shows the dialog
     * while the call runs and hands every status on to the listener set here.
     */
    class AlertDialogBuilder<T>(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var cancelable = true
        private var listener: CallStatusListener<T>? = null

        fun setTitle(@StringRes titleId: Int) = apply { title = context.getString(titleId) }

        fun setMessage(message: CharSequence) = apply { this.message = message }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setListener(listener: CallStatusListener<T>) = apply { this.listener = listener }

        fun build(): CallStatusListener<T> = object : CallStatusListener<T> {
            private var dialog: Dialog? = null

            override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
                if (status == CallStatusListener.CallStatus.PREPARED) {
                    dialog = MaterialAlertDialogBuilder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .show()
                } else if (status.isCompleted) {
                    dialog?.dismiss()
                    dialog = null
                }
                listener?.onChanged(call, status, value, error)
            }
        }
    }
}
