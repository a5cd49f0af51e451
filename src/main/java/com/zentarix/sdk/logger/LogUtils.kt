/*
 * Detects Robolectric by comparing the build fingerprint and reports log-file write failures
 * either as a printed stack trace or as an Android error log entry.
 */
package com.zentarix.sdk.logger

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log

internal fun currentPlatform(): Platform {
    val isRoboelectric = "robolectric" == Build.FINGERPRINT

    return if (isRoboelectric) Platform.ROBOELECTRIC else Platform.ANDROID
}

internal object LogUtils {
@SuppressLint("LogNotTimber")
fun logWriteError(e: Exception) {
    if (currentPlatform() == Platform.ROBOELECTRIC) {
        e.printStackTrace()
    } else {
        Log.e("LogFileWriter", "error during writing to log file", e)
    }
}
}
