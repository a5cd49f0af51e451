@file:JvmName("UserExt")

package com.zentarix.sdk.network.data.v5.user

/** Options ("options") that switch features of the app on for a user. */
const val OPTION_FACES = "mobile_apps>android>faces>enabled"
const val OPTION_ADD_CAMERA = "mobile_apps>android>add_camera>enabled"
const val OPTION_ACCOUNT_DELETION = "mobile_apps>android>account_deletion>enabled"
const val OPTION_EMAIL_VERIFICATION_BANNER = "mobile_apps>android>email_verification_banner>enabled"

/** The user may see the faces tab. */
val OptionControlled.isFacesEnabled: Boolean get() = isOptionEnabled(OPTION_FACES)

/** The user may add cameras. */
val OptionControlled.isAddCameraEnabled: Boolean get() = isOptionEnabled(OPTION_ADD_CAMERA)

fun OptionControlled.isAccountDeletionEnabled(): Boolean = isOptionEnabled(OPTION_ACCOUNT_DELETION)

fun OptionControlled.getShowEmailVerificationBanner(): Boolean = isOptionEnabled(OPTION_EMAIL_VERIFICATION_BANNER)

/** On, off for good, or off until the do-not-disturb time. */
val NotificationStatus.notificationState: NotificationState
    get() = when {
        !isDndEnabled() -> NotificationState.TurnedOn
        !isTemporaryMuted() -> NotificationState.TurnedOff.Permanently
        else -> NotificationState.TurnedOff.Temporarily(temporaryMutedUntil.time)
    }
