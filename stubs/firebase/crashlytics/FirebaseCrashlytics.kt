// Stand-in for Firebase Crashlytics (not served in this build): keeps logs and recorded exceptions in memory.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCollectionEnabled: Boolean = false
        private set
    val logs = mutableListOf<String>()
    val recordedExceptions = mutableListOf<Throwable>()

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    fun log(message: String) {
        synchronized(logs) { logs.add(message) }
    }

    fun recordException(throwable: Throwable) {
        synchronized(recordedExceptions) { recordedExceptions.add(throwable) }
    }

    /**
     * Only logged here; Crashlytics attaches it to crash reports as the user identifier.
     */
    fun setUserId(id: String) {
        log("userId=$id")
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
