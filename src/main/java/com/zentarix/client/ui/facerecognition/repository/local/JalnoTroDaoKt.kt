/*
 * Extensions on JalnoTroDao that delete or observe records against a cutoff of now minus age
 * milliseconds (72 hours by default), fixed when called.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date
import java.util.concurrent.TimeUnit

suspend fun JalnoTroDao.deleteOlderThanAge(age: Long = TimeUnit.HOURS.toMillis(72)) =
    deleteOlderThan(cutoffDate(age))

/**
 * Observe the face notifications received within 3 days.
 */
fun JalnoTroDao.observeRecent(age: Long = TimeUnit.HOURS.toMillis(72)) = observeSince(cutoffDate(age))

private fun cutoffDate(age: Long): Date {
    val now = Date().time
    return Date(now - age)
}
