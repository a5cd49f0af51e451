/*
 * Paged source of exported records: callers trigger a reload from the start or the next page with
 * a limit, and observe RecordEntity lists through a Flow.
 */
package app.archive

import kotlinx.coroutines.flow.Flow
import records.RecordEntity

interface ExportedRecordsSource {
    suspend fun requestExportedRecordsUpdateFromStart(limit: Int)
    suspend fun requestExportedRecordsNextPage(limit: Int)

    fun getRecordEntities(): Flow<List<RecordEntity>>

    suspend fun getFreshRecordsCount(): Int
}
