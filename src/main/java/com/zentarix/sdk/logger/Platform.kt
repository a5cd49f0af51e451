package com.zentarix.sdk.logger

/** Where the logger runs: a device (logcat through Timber) or Robolectric (stdout). */
enum class Platform {
    ANDROID,
    ROBOELECTRIC,
}
