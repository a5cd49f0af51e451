/*
 * Suspending source that turns an ArchiveRecordsRequest into an ArchiveRecordsResponse.
 */
package app.api

import model.ArchiveRecordsRequest
import model.ArchiveRecordsResponse

interface ArchiveRecordsSource {
    suspend fun getArchiveRecords(archiveRecordsRequest: ArchiveRecordsRequest): ArchiveRecordsResponse
}
