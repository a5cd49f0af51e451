package com.zentarix.client.ui

import android.app.Dialog
import android.content.Context
import app.api.UserRepository
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v4.User
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Turns the account's push notifications off for a chosen time, or back on. Muting asks for the
 * period first; both ways the change is sent to the server with a progress dialog, and the user is
 * reloaded afterwards so the screens that show the notification state follow it.
 */
class AlertMuteController private constructor(
    private val context: Context,
    private val userRepository: UserRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val dialogs = mutableListOf<Dialog>()

    private fun show(mute: Boolean) {
        if (mute) {
            val titles = MUTE_PERIODS_HOURS.map {
                context.resources.getQuantityString(R.plurals.alert_mute_for_hours, it, it)
            }.toTypedArray()
            track(
                MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.disable_notifications)
                    .setItems(titles) { _, which ->
                        val seconds = TimeUnit.HOURS.toSeconds(MUTE_PERIODS_HOURS[which].toLong()).toInt()
                        send { api4Service.muteAlertsTemporaryGlobally(seconds).executeAsync() }
                    }
                    .setNegativeButton(R.string.button_cancel, null)
                    .show()
            )
        } else {
            send { api4Service.removeTemporaryAlertsMuteGlobally().executeAsync() }
        }
    }

    private fun send(call: suspend com.zentarix.sdk.network.service.ZentarixNetworkSdk.() -> Unit) {
        val progress = track(
            MaterialAlertDialogBuilder(context)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .show()
        )
        scope.launch {
            try {
                createZentarixNetworkSdk().call()
                progress.dismiss()
                userRepository.requestUserUpdate()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                progress.dismiss()
                track(
                    MaterialAlertDialogBuilder(context)
                        .setTitle(R.string.dialog_error_title)
                        .setMessage(R.string.common_something_wrong)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show()
                )
            }
        }
    }

    private fun track(dialog: Dialog): Dialog {
        dialogs += dialog
        return dialog
    }

    /** Closes every dialog this controller opened and stops a request that is still running. */
    fun dismissDialogs() {
        dialogs.forEach { it.dismiss() }
        dialogs.clear()
        scope.cancel()
    }

    companion object {
        private val MUTE_PERIODS_HOURS = intArrayOf(1, 8, 24)

        /** mute true asks for a period and mutes; false turns notifications back on. */
        @JvmStatic
        fun createAndShow(mute: Boolean, context: Context, userRepository: UserRepository): AlertMuteController =
            AlertMuteController(context, userRepository).also { it.show(mute) }

        /** Pushes are muted while the user has do-not-disturb on. A missing user is not muted. */
        @JvmStatic
        fun isAlertMuted(user: User?): Boolean = user?.isDndEnabled() == true

        fun isAlertMuted(user: com.zentarix.sdk.network.data.v5.user.NotificationStatus?): Boolean = user?.isDndEnabled() == true
    }
}
