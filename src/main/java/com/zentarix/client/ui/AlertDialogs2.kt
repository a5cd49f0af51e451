package com.zentarix.client.ui

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The ready-made dialogs of the older screens. Every show* call shows its dialog at once and
 * returns a handle to it; calling show() on the handle again is harmless.
 */
object AlertDialogs2 {

    /** A shown dialog. */
    class DialogHandle internal constructor(private val dialog: Dialog) {
        fun show() {
            if (!dialog.isShowing) dialog.show()
        }

        fun dismiss() = dialog.dismiss()

        fun cancel() = dialog.cancel()

        fun setCancelable(cancelable: Boolean) = dialog.setCancelable(cancelable)
    }

    fun interface RetryListener {
        fun onRetry()
    }

    interface DialogCallbacks {
        fun onRetry()

        fun onSkip()
    }

    private fun MaterialAlertDialogBuilder.showHandle() = DialogHandle(show())

    /** A success message whose positive button runs onPositive and whose negative one closes it. */
    @JvmStatic
    fun showSuccess(
        context: Context,
        title: CharSequence?,
        message: CharSequence,
        positiveText: CharSequence,
        negativeText: CharSequence,
        onPositive: Runnable,
    ): DialogHandle = MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText) { _, _ -> onPositive.run() }
        .setNegativeButton(negativeText, null)
        .showHandle()

    /** A progress message; cancelling it (Back) runs onCancel. */
    @JvmStatic
    fun showProgress(context: Context, @StringRes titleId: Int, message: CharSequence, onCancel: Runnable): DialogHandle =
        MaterialAlertDialogBuilder(context)
            .setTitle(titleId)
            .setMessage(message)
            .setOnCancelListener { onCancel.run() }
            .showHandle()

    /** A progress message without a title; cancelling it (Back) runs onCancel. */
    @JvmStatic
    fun showProgress(context: Context, @StringRes messageId: Int, onCancel: Runnable): DialogHandle =
        MaterialAlertDialogBuilder(context)
            .setMessage(messageId)
            .setOnCancelListener { onCancel.run() }
            .showHandle()

    /** An error with a retry button (runs listener) and a cancel button that only closes it. */
    @JvmStatic
    fun showRetryError(
        context: Context,
        title: CharSequence?,
        @StringRes titleId: Int,
        @StringRes messageId: Int,
        listener: RetryListener,
        @StringRes retryTextId: Int,
        @StringRes cancelTextId: Int,
    ): DialogHandle = MaterialAlertDialogBuilder(context)
        .setTitle(title ?: context.getString(titleId))
        .setMessage(messageId)
        .setPositiveButton(retryTextId) { _, _ -> listener.onRetry() }
        .setNegativeButton(cancelTextId, null)
        .showHandle()

    /** An error that must be answered: retry runs onRetry, skip (or Back) runs onSkip. */
    @JvmStatic
    fun showRetryError(
        context: Context,
        message: CharSequence,
        callbacks: DialogCallbacks,
        @StringRes retryTextId: Int,
        @StringRes skipTextId: Int,
    ): DialogHandle = MaterialAlertDialogBuilder(context)
        .setMessage(message)
        .setPositiveButton(retryTextId) { _, _ -> callbacks.onRetry() }
        .setNegativeButton(skipTextId) { _, _ -> callbacks.onSkip() }
        .setOnCancelListener { callbacks.onSkip() }
        .showHandle()

    /** A question whose positive button runs onConfirm; Back closes it without running it. */
    @JvmStatic
    fun showConfirmation(
        context: Context,
        message: CharSequence,
        title: CharSequence?,
        @StringRes confirmTextId: Int,
        onConfirm: Runnable,
    ): DialogHandle = MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(confirmTextId) { _, _ -> onConfirm.run() }
        .showHandle()

    /**
     * An error message for a failed request. onOk runs from the button, onDismiss whenever the
     * dialog closes; both may be null.
     */
    @JvmStatic
    fun showError(
        context: Context,
        error: Throwable?,
        @StringRes titleId: Int,
        @StringRes messageId: Int,
        onOk: Runnable?,
        onDismiss: Runnable?,
        @StringRes okTextId: Int,
    ): DialogHandle = MaterialAlertDialogBuilder(context)
        .setTitle(titleId)
        .setMessage(messageId)
        .setPositiveButton(okTextId) { _, _ -> onOk?.run() }
        .setOnDismissListener { onDismiss?.run() }
        .showHandle()

    /** A plain message with an OK button. */
    @JvmStatic
    fun showAlert(context: Context, message: CharSequence, title: CharSequence?): DialogHandle =
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .showHandle()
}
