package com.zentarix.client.common.model

/** The event types of camera push notifications (each with its own notification channel). */
object CameraEventType {
    @JvmField
    val ALL: List<Int> = listOf(0, 1, 2, 3, 4, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, -1)
}
