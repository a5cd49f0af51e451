/*
 * Exposes string resource ids as static fields (@JvmField), so Java callers read them directly
 * without getters.
 */
package app.simpleui

import com.zentarix.client.R

/** Texts of the server-driven form fields. */
object StringResources {
    @JvmField
    val retryCountdown = R.string.simpleui_retry_countdown

    @JvmField
    val enterProperEmail = R.string.simpleui_enter_proper_email

    @JvmField
    val validEmail = R.string.simpleui_valid_email
}
