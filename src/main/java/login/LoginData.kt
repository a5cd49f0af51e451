package login

import user.model.UserSlice

/** What the app knows after sign-in: the account and the paid features that decide the start screen. */
data class LoginData(
    val user: UserSlice,
    val fixedBillingTariffEnabled: Boolean,
    val hasCamerasWithFaceRecognition: Boolean,
)
