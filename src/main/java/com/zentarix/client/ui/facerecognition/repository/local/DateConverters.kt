package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date

/**
 * Null passes through both ways, so a missing timestamp stays missing.
 */
class DateConverters {
    /**
     * Get a [Date] object from timestamp (Long)
     */
    fun toDate(timestamp: Long?): Date? {
        return timestamp?.let { Date(timestamp) }
    }

    /**
     * Convert a [Date] to a Timestamp (Long)
     */
    fun toTimestamp(date: Date?): Long? {
        return date?.time
    }
}
