/*
 * Keeps the exported clips in one state flow that server calls feed. Page fetches, single lookups
 * and new exports merge their records into it by id and re-sort it. A delete removes its id once
 * the server call returns, and clearing empties the flow locally without a call.
 */
package com.zentarix.client.model.data

import app.api.ExportedRecordsRepository
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.ArchiveExportRequest
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.ExportedRecordListRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent

/**
 * The user's exported archive clips (GalleTec): requested from Api5 page by page and kept, newest
 * first, in one list that the gallery observes. Exporting and deleting update that list too.
 */
class GalleTecRepositoryImpl : ExportedRecordsRepository, KoinComponent {

    private val mutableRecords = MutableStateFlow<List<ExportedRecord>>(emptyList())

    override val exportedRecordsAsStateFlow: StateFlow<List<ExportedRecord>> = mutableRecords.asStateFlow()

    private fun api5() = createZentarixNetworkSdk().api5Service!!

    /**
     * Records whose id is in the new batch are replaced, the others are kept, and new ones are
     * appended; all are then sorted newest first, with a null createdAt counting as 0 so it sinks
     * to the end. Example: current A(id 1, t 100), B(id 2, t 50) plus incoming B'(id 2, t 70),
     * C(id 3, no time) give A, B', C.
     */
    private fun merge(records: List<ExportedRecord>) = mutableRecords.update { current ->
        (current.filterNot { old -> records.any { it.id == old.id } } + records)
            .sortedByDescending { it.createdAt?.time ?: 0L }
    }

    override suspend fun getExportedRecordsList(
        skip: Int?,
        limit: Int?,
        createdSince: Long?,
        createdUntil: Long?,
    ): List<ExportedRecord> {
        // Only skip and limit go to the server. The date range is applied here to the returned
        // page, with both ends inclusive and undated records kept, so a page can be shorter than
        // limit.
        val page = api5().getExportedRecordsList(ExportedRecordListRequest(skip = skip, limit = limit)).executeAsync()!!
            .filter { record ->
                val created = record.createdAt?.time
                created == null ||
                    ((createdSince == null || created >= createdSince) && (createdUntil == null || created <= createdUntil))
            }
        // Only the filtered page is merged, so records outside the range never enter the list.
        merge(page)
        return page
    }

    override suspend fun getExportedRecordsListIds(
        skip: Int?,
        limit: Int?,
        createdSince: Long?,
        createdUntil: Long?,
    ): List<String> = getExportedRecordsList(skip, limit, createdSince, createdUntil).map { it.id }

    override suspend fun getArchiveExportRecord(exportRecordId: String): ExportedRecord =
        api5().getArchiveExportRecord(exportRecordId).executeAsync()!!.also { merge(listOf(it)) }

    override suspend fun exportArchive(cameraId: String, startTime: Long, endTime: Long): ExportedRecord =
        api5().exportArchive(cameraId, ArchiveExportRequest(startTime, endTime)).executeAsync()!!.also { merge(listOf(it)) }

    override suspend fun deleteExportedRecord(exportRecordId: String) {
        api5().deleteExportedRecord(exportRecordId).executeAsync()
        // If the delete call throws, this line is not reached and the list keeps the record.
        mutableRecords.update { records -> records.filterNot { it.id == exportRecordId } }
    }

    override fun clearExportedRecords() {
        mutableRecords.value = emptyList()
    }
}

/**
 * A page of records created from `from` up to `to` (epoch millis; an open end when null), with the
 * repository's other defaults.
 */
suspend fun ExportedRecordsRepository.getExportedRecordsListWithDefaults(
    limit: Int,
    from: Long? = null,
    to: Long? = null,
): List<ExportedRecord> =
    getExportedRecordsList(limit = limit, createdSince = from, createdUntil = to)

/** The ids of the same page. */
suspend fun ExportedRecordsRepository.getExportedRecordsListIdsWithDefaults(
    limit: Int,
    from: Long? = null,
    to: Long? = null,
): List<String> =
    getExportedRecordsListIds(limit = limit, createdSince = from, createdUntil = to)
