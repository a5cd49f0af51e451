package com.zentarix.client.ui

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall

/** The plain message dialogs of the screens that name them AlertDialogs; see [AlertDialogs2]. */
object AlertDialogs {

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
