/*
 * Exposes whether a banner should show as a Flow, and sends an email confirmation that returns the
 * user login.
 */
package app.archive

import kotlinx.coroutines.flow.Flow

interface BannerController {
    val needToDisplayBanner: Flow<Boolean>

    suspend fun sendEmailConfirmationMessage(): ConfirmationInfo
    fun onBannerDismiss()

    data class ConfirmationInfo(
        val userLogin: String
    )

}
