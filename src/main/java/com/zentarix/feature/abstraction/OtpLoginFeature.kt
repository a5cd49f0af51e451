package com.zentarix.feature.abstraction

import android.content.Context
import android.content.Intent

/**
 * Login by one-time code (phone number), a feature whose implementation class the build names
 * (BuildConfig.IMPL_OTP); FeatureRegistry loads it by reflection.
 */
interface OtpLoginFeature {
    /** Called once, when Koin has started with OTP login enabled. */
    fun init()

    /** The screen that signs in with a one-time code. */
    fun getOtpLoginActivityIntent(context: Context): Intent

    /** The screen that confirms the signed-in user's credentials with a one-time code. */
    fun getOtpConfirmationIntent(context: Context): Intent
}
