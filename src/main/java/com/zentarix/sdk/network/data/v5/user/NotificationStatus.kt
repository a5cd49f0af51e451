package com.zentarix.sdk.network.data.v5.user

import java.util.Date

/**
 * Do-not-disturb state read from "dnd_until" (epoch seconds): 0 means off, a value in the past
 * or far future (beyond [PERMANENT_AFTER_SECONDS]) means off for good, other values mute until then.
 */
interface NotificationStatus {
    val dndExpiresAt: Float

    fun isDndEnabled(): Boolean = dndExpiresAt != 0f

    fun isTemporaryMuted(): Boolean =
        isDndEnabled() && dndExpiresAt > 0f && dndExpiresAt < PERMANENT_AFTER_SECONDS &&
            dndExpiresAt * 1000L > System.currentTimeMillis()

    val temporaryMutedUntil: Date get() = Date((dndExpiresAt * 1000L).toLong())

    companion object {
        /** A "dnd_until" beyond 2100-01-01 means muted for good. */
        const val PERMANENT_AFTER_SECONDS = 4_102_444_800f
    }
}
