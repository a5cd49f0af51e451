/*
 * Describes a bulk camera action as a sealed hierarchy: power or notifications, each either
 * untimed or timed with an until value, and every variant carries its target cameras keyed by id.
 */
package com.zentarix.client.utility.cameras

import app.devices.Camera2

sealed interface CameraCommand {
    val cameras: Map<String, Camera2>

    sealed interface UntimedCommand : CameraCommand {
        data class UntimedPowerCommand(override val cameras: Map<String, Camera2>) : UntimedCommand
        data class UntimedNotificationsCommand(override val cameras: Map<String, Camera2>) : UntimedCommand
    }

    sealed interface TimedCommand : CameraCommand {
        data class TimedPowerCommand(override val cameras: Map<String, Camera2>, val until: Long) : TimedCommand
        data class TimedNotificationsCommand(override val cameras: Map<String, Camera2>, val until: Long) : TimedCommand
    }
}
