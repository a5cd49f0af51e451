// Stand-in for Firebase Remote Config (not served in this build): no remote backend, so a fetch
// activates nothing new and every key reads its local default (or the type's zero value).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfigValue internal constructor(private val raw: Any?) {
    fun asBoolean(): Boolean = when (raw) {
        is Boolean -> raw
        is String -> raw.equals("true", ignoreCase = true) || raw == "1"
        else -> false
    }

    fun asString(): String = raw?.toString() ?: ""

    fun asLong(): Long = (raw as? Number)?.toLong() ?: raw?.toString()?.toLongOrNull() ?: 0L

    fun asDouble(): Double = (raw as? Number)?.toDouble() ?: raw?.toString()?.toDoubleOrNull() ?: 0.0
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, Any>()
    var settings = FirebaseRemoteConfigSettings(12 * 60 * 60L)
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        synchronized(this.defaults) {
            this.defaults.clear()
            this.defaults.putAll(defaults)
        }
        return Tasks.forResult(null)
    }

    /** Nothing is fetched; answers false: no newly fetched values were activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(synchronized(defaults) { defaults[key] })

    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
