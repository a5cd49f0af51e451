/*
 * Wraps network calls in a progress dialog that stays on screen for at least a requested time, and
 * can show an error dialog on failure. Builders from newBuilder collect settings and turn them
 * into a DialogStatusListener, which calls show on PREPARED and dismiss on completion. All
 * listeners share one visible dialog. The first dialog passed to show is displayed; later ones
 * only join a pending set. The visible dialog closes once every member has been dismissed and the
 * longest requested duration has passed since it appeared, with show and dismiss locking on the
 * instance.
 */
package com.zentarix.client.ui

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import app.ext2.rethrowIfCancelled
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.client.utility.kt.NetworkCallLiveData
import com.zentarix.client.utility.setMessageText
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

/**
 * Shows progress dialogs and keeps them visible at least for the requested duration.
 */
class StickyProgressDialog(activity: BaseActivity) : KoinComponent {

    /**
     * Held weakly so this helper does not keep a closed activity alive; every read can yield null.
     */
    private val activityRef = WeakReference(activity)
    /**
     * The single dialog actually on screen; null means the next show displays its own dialog.
     */
    private var currentDialog: Dialog? = null
    /**
     * Longest duration any show has requested since the current dialog appeared; it is reset to 0
     * when a new dialog is displayed.
     */
    private var stickyDurationMs = 0L
    private var shownAtMillis = 0L
    private val logger: Logger by inject()
    /**
     * Dialogs whose calls are still running; the visible dialog closes only after this set is
     * empty.
     */
    private val pendingDialogs = mutableSetOf<Dialog>()

    /**
     * Drops all pending entries and closes the visible dialog at once, ignoring the sticky
     * duration.
     */
    fun clear() {
        pendingDialogs.clear()
        dismissCurrentDialog()
    }

    private fun dismissCurrentDialog() {
        currentDialog?.dismiss()
        currentDialog = null
        logger.log("Sticky dismissed")
    }

    /**
     * Null when the activity has been collected or is finishing, which makes createBuilder, and so
     * every enqueue method, do nothing.
     */
    private val activity get() = activityRef.get()?.takeIf { !it.isFinishing }
    /**
     * True from CREATED onward; false when the activity reference is gone.
     */
    private val isActivityAlive get() = activityRef.get()?.lifecycle?.let {
        it.currentState.isAtLeast(Lifecycle.State.CREATED) && it.currentState != Lifecycle.State.DESTROYED
    } ?: false

    /**
     * Example: shown at t=0 with 2000 ms and the last pending dialog dismissed at t=800 gives a
     * delay of 1200, so closing is posted on the dialog's window. A cancel, a missing window or a
     * non-positive delay closes it at once.
     */
    fun dismiss(dialog: Dialog, canceled: Boolean = false) {
        synchronized(this) {
            if (currentDialog != null) {
                // Removing a dialog that was never added leaves the set unchanged.
                pendingDialogs -= dialog
                if (pendingDialogs.isNotEmpty()) {
                    logger.log("Sticky dismiss ignored, set not empty yet:$pendingDialogs")
                    return
                }
                val showDuration = System.currentTimeMillis() - shownAtMillis
                val delay = stickyDurationMs - showDuration
                val decorView = currentDialog?.window?.decorView
                if (!canceled && decorView != null && delay > 0) {
                    logger.log("Sticky dismissing with delay: $delay")
                    decorView.postDelayed({
                        synchronized(this@StickyProgressDialog) {
                            // A show during the wait adds to the set again, so this posted close
                            // is skipped and the later dismiss decides.
                            if (pendingDialogs.isEmpty()) {
                                logger.log("Sticky dismissing after delay")
                                dismissCurrentDialog()
                            } else {
                                logger.log("Sticky delayed dismiss ignored, set not empty:$pendingDialogs")
                            }
                        }
                    }, delay)
                } else {
                    logger.log("Sticky dismissing")
                    dismissCurrentDialog()
                }
            } else {
                logger.log("Sticky dismiss ignored: wasn't showed")
            }
        }
    }

    /**
     * Dialogs after the first are never displayed themselves; they only extend the duration and
     * keep the visible one open.
     */
    fun show(dialog: Dialog, durationMs: Long = 0L) {
        synchronized(this) {
            // Once the activity is not alive, nothing is shown or tracked for this dialog.
            if (!isActivityAlive) return
            if (currentDialog == null) {
                currentDialog = dialog
                shownAtMillis = System.currentTimeMillis()
                // Clears entries left from an earlier dialog so they cannot hold the new one open.
                pendingDialogs.clear()
                stickyDurationMs = 0L
                dialog.show()
                logger.log("Start showing sticky: $dialog")
            }
            // The duration only grows, so the longest request wins: requests of 500 and 2000 ms
            // leave 2000.
            if (durationMs > stickyDurationMs) {
                stickyDurationMs = durationMs
                logger.log("Sticky duration increased: $durationMs")
            }
            pendingDialogs += dialog
            logger.log("Sticky set: $pendingDialogs")
        }
    }

    /**
     * Builders are inner classes, so every listener they make shares this instance's visible
     * dialog and pending set.
     */
    fun <T> newBuilder() = CallEnqueueBuilder<T>()

    inner class CallEnqueueBuilder<T> {
        private var title: String? = null
        private var progressMessage: String? = null
        private var durationMs = 0L
        private var onDismiss: (() -> Unit)? = null
        fun setOnDismiss(value: () -> Unit) = apply { onDismiss = value }
        private var callback: CallStatusListener<T>? = null
        fun setCallback(value: CallStatusListener<T>) = apply { callback = value }
        private var cancelable = true
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        // Error text resource; without it, failures show no error dialog.
        private var messageResId: Int? = null
        fun setMessageResId(messageResId: Int) = apply { this.messageResId = messageResId }
        // Resolved to text right away; if the activity is already gone, the text stays null and
        // the default wait note is used.
        fun setMessage(messageResId: Int) = apply { progressMessage = activityRef.get()?.getString(messageResId) }
        private var showOnPrepared = true
        private var retryOnFailure = false
        fun setRetryOnFailure(value: Boolean) = apply { retryOnFailure = value }
        // Label of the retry dialog's negative button, which is the button that forwards the
        // failure.
        private var retryButtonResId = R.string.close

        // The same settings under the names the settings and layout screens call them by.
        fun withListener(value: CallStatusListener<T>) = setCallback(value)
        fun setListener(value: CallStatusListener<T>) = setCallback(value)
        fun withMessage(messageResId: Int) = setMessage(messageResId)
        fun message(messageResId: Int) = setMessage(messageResId)
        fun setMessageRes(messageResId: Int) = setMessage(messageResId)
        // Resolved immediately, like setMessage.
        fun withTitle(titleResId: Int) = apply { title = activityRef.get()?.getString(titleResId) }
        fun setTitleRes(titleResId: Int) = withTitle(titleResId)
        fun withCancelable(value: Boolean) = setCancelable(value)
        fun withProgress(messageResId: Int) = setMessage(messageResId)
        fun withErrorMessage(messageResId: Int) = setMessageResId(messageResId)
        private var showErrorDialog = true
        // false keeps the error dialog from being shown even with an error message set.
        fun withErrorDialog(value: Boolean) = apply { showErrorDialog = value }
        fun cancelable(value: Boolean) = setCancelable(value)
        // false keeps the progress dialog from being shown when the call starts.
        fun setShowProgress(value: Boolean) = apply { showOnPrepared = value }
        fun execute(call: NetworkCall<T>) = enqueue(call)
        fun enqueueData(data: NetworkCallLiveData<T>, callable: () -> Unit) = enqueue(data, callable)
        // Returns null when the activity is gone or finishing, so no listener is created. Each
        // call makes a fresh builder carrying the title, cancelable flag and dismiss hook.
        private fun createBuilder(): MaterialAlertDialogBuilder? = activity?.let {
            MaterialAlertDialogBuilder(it).apply {
                setTitle(title)
                setCancelable(cancelable)
                setOnDismissListener {
                    onDismiss?.invoke()
                }
            }
        }

        fun enqueueWithUi(call: NetworkCallController<T>) = createListener()?.let { call.execute(it) }

        fun enqueue(call: NetworkCall<T>) = createListener()?.let { call.enqueue(it) }

        // The listener is handed to data before callable runs; a missing activity skips both
        // steps.
        fun enqueue(data: NetworkCallLiveData<T>, callable: () -> Unit) {
            val listener = createListener() ?: return
            val lifecycleOwner = activity ?: return
            data.postValue(lifecycleOwner, listener)
            callable()
        }

        // PREPARED is posted before the coroutine starts, so the progress dialog is up while
        // executeAsync runs. successBlock runs only for a non-null result, after the listener has
        // seen it, and caught exceptions reach the listener as ExceptionError.
        fun enqueueAsyncCallWithUi(call: NetworkCall<T>, lifecycleScope: LifecycleCoroutineScope, successBlock: (T) -> Unit) {
            val listener = createListener() ?: return
            listener.postPrepared(call)
            lifecycleScope.launch {
                try {
                    val result = call.executeAsync()
                    listener.postValue(call, result)
                    if (result != null) successBlock.invoke(result)
                } catch (ex: Exception) {
                    ex.rethrowIfCancelled()
                    listener.postError(call, ExceptionError(ex))
                }
            }
        }

        // Builds a standalone wait dialog that is not registered with show or dismiss; its cancel
        // button only closes it.
        fun createDialog(): AlertDialog? {
            val b = createBuilder() ?: return null
            val message = progressMessage ?: b.context.getString(R.string.vProgress_txtWaitNote)
            b.setMessageText(message)
            b.setNegativeButton(R.string.cancel, null)
            return b.create()
        }

        fun createListener(): CallStatusListener<T>? = createBuilder()?.let { DialogStatusListener(it) }

        // One listener is created per enqueue; dialog keeps the progress dialog it registered, so
        // the matching dismiss removes exactly that entry.
        inner class DialogStatusListener(private val builder: MaterialAlertDialogBuilder) : CallStatusListener<T> {
            private var dialog: Dialog? = null

            override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
                logger.log("StickyProgressDialog status changed: $status")
                // True when an error dialog went up, false when none did, and null for statuses
                // this listener does not handle.
                val dialogWasShown: Boolean?
                var sendCallback = true
                when (status) {
                    CallStatusListener.CallStatus.PREPARED -> {
                        if (showOnPrepared) {
                            if (isActivityAlive) {
                                with(builder) {
                                    val message = progressMessage ?: context.getString(R.string.vProgress_txtWaitNote)
                                    setMessageText(message)
                                    // Cancels the call, so a later completion passes canceled to
                                    // dismiss and skips the sticky delay.
                                    setNegativeButton(R.string.cancel) { _, _ ->
                                        call?.cancel()
                                    }
                                    dialog = create()
                                    // dialog was assigned just above, so the assertion holds; this
                                    // builder's durationMs joins the sticky duration.
                                    this@StickyProgressDialog.show(dialog!!, durationMs)
                                }
                            }
                        }
                        dialogWasShown = false
                    }
                    CallStatusListener.CallStatus.FAILED -> {
                        // Read through the getter, so a finishing activity counts as gone.
                        val activity = this@StickyProgressDialog.activity
                        // Canceled calls, a missing error message, withErrorDialog(false) or a gone
                        // activity produce no error dialog.
                        if (call?.isCanceled == true || messageResId == null || !showErrorDialog || activity == null) {
                            dialogWasShown = false
                        } else {
                            if (isActivityAlive) {
                                dialogWasShown = true
                                with(MaterialAlertDialogBuilder(activity)) {
                                    // messageResId was checked non-null in the condition above.
                                    setMessage(NetworkErrorMessage.getMessage(error, messageResId!!, activity))
                                    if (retryOnFailure) {
                                        setPositiveButton(R.string.retry) { _, _ ->
                                            call?.restart()
                                        }
                                        // The failure reaches the callback only when this button is pressed
                                        setNegativeButton(retryButtonResId) { _, _ ->
                                            callback?.onChanged(call, status, value, error)
                                        }
                                        // With retry on, the callback is held back: retry restarts
                                        // the call, and the failure is forwarded only if the user
                                        // picks the negative button.
                                        sendCallback = false
                                    } else {
                                        // Without retry, the error dialog only informs the user,
                                        // and the callback still gets the failure right away.
                                        setNegativeButton(android.R.string.cancel, null)
                                    }
                                    show()
                                }
                            } else {
                                dialogWasShown = false
                            }
                        }
                    }
                    else -> {
                        logger.log("StickyProgressDialog ignored status $status")
                        dialogWasShown = null
                    }
                }
                if (status.isCompleted) {
                    // Example: retry on with an error dialog shown gives false, so the callback
                    // waits for the button; otherwise the earlier decision stands.
                    val shown = if (retryOnFailure && dialogWasShown == true) false else sendCallback
                    sendCallback = shown
                    val localDialog = dialog
                    if (localDialog != null) {
                        logger.log("StickyProgressDialog dismiss dialog")
                        // Canceled calls close the shared dialog without waiting out the sticky
                        // duration.
                        dismiss(localDialog, call?.isCanceled ?: false)
                    } else {
                        logger.log("StickyProgressDialog dialog is unset")
                    }
                }
                // PREPARED and unhandled statuses always reach the callback; failures do unless
                // they are held back for retry.
                if (sendCallback) {
                    callback?.onChanged(call, status, value, error)
                    logger.log("StickyProgressDialog status after callback: $status")
                }
            }
        }
    }
}
