@file:JvmName("CameraExt")

package com.zentarix.sdk.network.data.v5

import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import java.util.Date

/** Whether the camera is on, or off until a time. */
sealed class PowerStatus {
    object TurnedOn : PowerStatus()

    /** Off until [until]; null = until turned on again. */
    data class TurnedOff(val until: Date?) : PowerStatus()
}

/** "turned_off_until" ahead of now means off (9999 means until turned on). */
val CameraFields.powerStatus: PowerStatus
    get() {
        val until = turnedOffUntil ?: return PowerStatus.TurnedOn
        if (until.time <= System.currentTimeMillis()) return PowerStatus.TurnedOn
        return PowerStatus.TurnedOff(until.takeIf { it.time < FOREVER_MILLIS })
    }

private const val FOREVER_MILLIS = 253_402_300_799_000L

val CameraFields.isCloudArchiveActive: Boolean? get() = CameraServices.isCloudArchiveActive(this)

val CameraFields.isLocalArchiveActive: Boolean? get() = isServiceEnabled(CameraServices.LOCAL_ARCHIVE)

/** The local (device) archive keeps only a limited time. */
val CameraFields.hasLocalArchiveLimit: Boolean? get() = localArchiveDuration?.let { it > 0 }

/** How long the local archive reaches back, in seconds. */
val CameraFields.localArchiveDuration: Long? get() = serviceNumber(CameraServices.LOCAL_ARCHIVE, "duration")?.toLong()

fun CameraFields.hasPermission(permission: CameraPermissionTypes): Boolean = permissions.contains(permission.value)
