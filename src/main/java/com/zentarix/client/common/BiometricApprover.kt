package com.zentarix.client.common

/**
 * A yes/no gate the app asks before it enables a feature (debug tools, Stetho, Crashlytics,
 * biometric lock, tutorial, sign-up, ...). Each one is registered in Koin under its own name.
 */
interface BiometricApprover {
    fun isApproved(): Boolean

    /** The same answer, under the names some callers use. */
    fun check(): Boolean = isApproved()

    fun isEnabled(): Boolean = isApproved()
}
