/*
 * Locks activities behind a PIN whenever the PIN stored for the current login is non-empty.
 * Pausing marks the window secure, and resuming after the background timeout launches the passcode
 * screen. isPasscodeRequired drives both lifecycle hooks, isLockTimeExpired and requestUnlock. The
 * unlock outcome returns through unlockLauncher into onUnlockResult, which subclasses override.
 */
package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.zentarix.client.BuildConfig
import com.zentarix.client.ui.security.PasscodeController

abstract class PasscodeLockActivity(contentLayoutId: Int = 0) : BaseActivity(contentLayoutId) {

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val unlockLauncher = registerForActivityResult(PasscodeUnlockContract()) {
        onUnlockResult(it)
    }

    private val passcodeEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPlayServices()
    }

    override fun onPause() {
        super.onPause()
        // FLAG_SECURE while paused keeps the screen contents out of screenshots and the recents
        // thumbnail.
        if (isPasscodeRequired()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onPostResume() {
        if (isPasscodeRequired()) {
            if (isLockTimeExpired()) {
                requestUnlock()
            }
            // The flag is cleared even when the unlock screen was just launched, so it applies
            // only while this activity is in the background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onPostResume()
    }

    protected fun isPasscodeRequired(): Boolean {
        if (!passcodeEnabled) {
            return false
        }
        return !TextUtils.isEmpty(userDataCache.getPin(userDataCache.login))
    }

    protected open fun isLockTimeExpired(): Boolean {
        return when {
            !isPasscodeRequired() -> {
                userDataCache.invalidateUsageTime()
                false
            }
            else -> {
                val defaultBackgroundTime = 60_000L

                // The override is in seconds; a missing, non-numeric, zero or negative value falls
                // back to 60 s, while 30 gives 30 * 1000 = 30000 ms.
                val backgroundTimeValue = BuildConfig.FEATURE_PASSCODE_OVERRIDE["backgroundTimeInSec"] as? Number
                val backgroundTime = when {
                    backgroundTimeValue == null -> defaultBackgroundTime
                    backgroundTimeValue.toLong() <= 0 -> defaultBackgroundTime
                    else -> backgroundTimeValue.toLong() * 1000
                }

                val appUsageTime = userDataCache.getLastAppUsageTime()
                // A null usage time always locks, and a zero or negative one never does; last use
                // 90 s ago against the 60 s default gives 90000 > 60000, so it locks.
                when {
                    appUsageTime == null -> true
                    appUsageTime > 0 && System.currentTimeMillis() - appUsageTime > backgroundTime -> true
                    else -> false
                }
            }
        }
    }

    protected open fun onUnlockResult(result: Boolean) {}

    protected open fun requestUnlock() {
        if (isPasscodeRequired()) {
            // The "APPLICATION" string reaches the passcode screen as its SENDER extra.
            unlockLauncher.launch("APPLICATION")
        }
    }

    protected fun passcodeEnabled() = passcodeEnabled

    private class PasscodeUnlockContract : androidx.activity.result.contract.ActivityResultContract<String, Boolean>() {

        /**
         * Only RESULT_FIRST_USER counts as unlocked; RESULT_OK and RESULT_CANCELED both yield
         * false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            resultCode == Activity.RESULT_FIRST_USER

        override fun createIntent(context: Context, input: String) =
            Intent(context, PasscodeController::class.java).apply {
                putExtra("SENDER", input)
            }
    }

    companion object
}
