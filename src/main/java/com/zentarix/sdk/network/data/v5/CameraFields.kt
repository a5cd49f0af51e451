package com.zentarix.sdk.network.data.v5

import java.util.Date

/**
 * What a camera record says about its owner, rights, payment, power, features and services: the
 * full [Camera] and the projections the app reads (app.devices.Camera2) both have it.
 */
interface CameraFields {
    val id: String
    val owner: String
    val permissions: List<String>
    val isPaid: Boolean
    val turnedOffUntil: Date?
    val features: Map<String, Boolean>?
    val services: Map<String, Any?>?
    val cloudArchiveMode: CameraCloudArchiveModeOptions

    /** The camera has [feature] (a key of "features" that is true). */
    fun hasFeature(feature: String): Boolean = features?.get(feature) == true

    /**
     * Whether the service [name] of "services" is on: a service is a boolean or an object with
     * "enabled" (on when absent); null when the camera has no such service.
     */
    fun isServiceEnabled(name: String): Boolean? = when (val service = services?.get(name)) {
        is Boolean -> service
        is Map<*, *> -> service["enabled"] as? Boolean ?: true
        else -> null
    }

    /** A number field of the service [name] (e.g. "days" of "archive"). */
    fun serviceNumber(name: String, field: String): Double? =
        ((services?.get(name) as? Map<*, *>)?.get(field) as? Number)?.toDouble()

    fun serviceText(name: String, field: String): String? = (services?.get(name) as? Map<*, *>)?.get(field) as? String
}
