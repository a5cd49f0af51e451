/*
 * Suspending storage operations on JalnoTro records (insert, count, lookup by id, full or
 * date-based deletion), plus a Flow of records since a date.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date
import kotlinx.coroutines.flow.Flow

interface JalnoTroDao {

    suspend fun insert(value: JalnoTro)

    fun observeSince(timestamp: Date): Flow<List<JalnoTro>>

    suspend fun count(): Int

    suspend fun findById(notificationId: String): JalnoTro?

    suspend fun deleteAll()

    suspend fun deleteOlderThan(timestamp: Date)
}
