package app.api

import com.zentarix.sdk.network.data.v5.ExportedRecord
import kotlinx.coroutines.flow.StateFlow

/**
 * Получение данных для управления списком экспортированных файлов.
 */
interface ExportedRecordsRepository {

    /**
     * Получение списка экспортированных файлов.
     */
    suspend fun getExportedRecordsList(
        skip: Int?=null,
        limit: Int?=null,
        createdSince: Long?=null,
        createdUntil: Long?=null
    ): List<ExportedRecord>

    /**
     * Получение списка id экспортированных файлов.
     */
    suspend fun getExportedRecordsListIds(
        skip: Int?=null,
        limit: Int?=null,
        createdSince: Long?=null,
        createdUntil: Long?=null
    ) : List<String>


    /**
     * Получает состояние ранее сформированного ролика
     */
    suspend fun getArchiveExportRecord(exportRecordId: String): ExportedRecord

    /**
     * Формируем ролик во временном диапазоне
     */
    suspend fun exportArchive(
        cameraId: String,
        startTime: Long,
        endTime: Long
    ): ExportedRecord

    /**
     * Удаление выгруженного файла
     */
    suspend fun deleteExportedRecord(exportRecordId: String)


    /**
     * As a StateFlow it always has a current list; new collectors get it at once, and an equal
     * consecutive list is not emitted again.
     */
    val exportedRecordsAsStateFlow: StateFlow<List<ExportedRecord>>

    /**
     * Not a suspend function, so callers do not wait on a coroutine.
     */
    fun clearExportedRecords()
}
