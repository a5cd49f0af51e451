/*
 * Joins the repository's exported records with the folder and camera lists to build display
 * entities, and drives paging, new-record counts and archive export through the repository. The
 * entity flow is recomputed whenever records, folders or cameras emit. The paging methods only
 * start repository loads and return nothing, so callers see the results through getRecordEntities.
 * If folders or cameras are missing, a load fetches them in parallel with the records page. Export
 * runs on the main scope and reports progress, value or error through an AsyncLiveData.
 */
package com.zentarix.client.model.usecases

import app.archive.ExportedRecordsSource
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.Folder
import extensions.requireValue
import folders.FolderListProvider
import folders.FolderListState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import records.RecordEntity
import com.zentarix.client.model.data.getExportedRecordsListIdsWithDefaults
import com.zentarix.client.model.data.getExportedRecordsListWithDefaults
import app.api.ExportedRecordsRepository

class GalleTecInteractorImpl : ExportedRecordsSource, KoinComponent {

    private val mainScope: CoroutineScope = get<ScopeProvider>().toScope()

    private val galleTecRepository: ExportedRecordsRepository = get()

    private val folderListProvider: FolderListProvider = get()
    private val camerasProvider: CamerasProvider = get()

    private val logger = get<Logger>()

    /**
     * Any state other than HasValue becomes an empty list, so entities have null folder names
     * until the folders arrive.
     */
    private val foldersFlow: Flow<List<Folder>> = folderListProvider.state
        .map {
            (it as? FolderListState.HasValue)?.folders ?: emptyList()
        }

    /**
     * combine emits only after all three sources have emitted once. If a camera appears in several
     * folders, toMap keeps the pair added last, so the entity gets the name of the last folder in
     * the list.
     */
    private val recordEntities: Flow<List<RecordEntity>> = combine(
        galleTecRepository.exportedRecordsAsStateFlow,
        foldersFlow,
        camerasProvider.cameras,
    ) { records, folders, cameras ->
        val cameraIdToFolder: Map<String, String> = folders.flatMap { folder ->
            folder.cameraIds.map { id ->
                id to folder.name
            }
        }.toMap()
        val cameraToCamName: Map<String, String?> = cameras.mapValues { it.value.name }
        // Records whose camera has no api4 camera are dropped. A null cameraId is looked up as an
        // empty string.
        records
            .filter { camerasProvider.getApi4Camera(it.cameraId.orEmpty()) != null }
            .map {
                RecordEntity(
                    id = it.id,
                    cameraId = it.cameraId,
                    cameraName = cameraToCamName[it.cameraId],
                    folderName = cameraIdToFolder[it.cameraId],
                    createdAtMillis = it.createdAtMillis,
                    startTimeMillis = it.startTimeMillis,
                    endTimeMillis = it.endTimeMillis,
                    status = it.status,
                    progress = it.progress,
                    fileSizeInBytes = it.fileSizeInBytes,
                    previewUrl = it.previewUrl,
                    videoUrl = it.videoUrl
                )
            }
    }

    private suspend fun updateExportedRecordInternal(limit: Int, from: Long?) {
        val folders: List<Folder>? = folderListProvider.folders
        // A null or empty folder list, or an empty camera map, sends the load down the parallel
        // path.
        if (folders.isNullOrEmpty() || camerasProvider.cameras.requireValue().isNullOrEmpty()) {
            // Folders or cameras are not loaded yet: load them together with the records page
            supervisorScope {
                val exportedRecordsPageLoading: Deferred<List<ExportedRecord>> = async {
                    galleTecRepository.getExportedRecordsListWithDefaults(limit = limit, to = from)
                }
                val foldersLoading = async {
                    folderListProvider.updateAsync()
                }
                val camerasLoading = async {
                    camerasProvider.awaitServers()
                }
                exportedRecordsPageLoading.await()
                foldersLoading.await()
                camerasLoading.await()
            }
            // Returns here so the records page, already fetched above, is not requested a second
            // time.
            return
        }

        // The returned list is discarded here.
        galleTecRepository.getExportedRecordsListWithDefaults(limit = limit, to = from)
    }

    fun exportArchiveAsLiveData(
        cameraId: String,
        startTime: Long,
        endTime: Long
    ): AsyncLiveData<ExportedRecord> {
        val asyncLiveData = MutableAsyncLiveData<ExportedRecord>()
        // Progress is set to true before the call, and the finally block clears it after both
        // success and failure.
        mainScope.launch {
            try {
                asyncLiveData.progressMutable.value = true
                val exportedRecord = galleTecRepository.exportArchive(cameraId, startTime, endTime)
                asyncLiveData.valueMutable.value = exportedRecord
            } catch (e: Exception) {
                e.printStackTrace()
                logger.error(e)
                // A NetworkError is passed through unchanged, and any other exception is wrapped
                // in ExceptionError.
                asyncLiveData.errorMutable.value = if (e is NetworkError) e else ExceptionError(e)
            } finally {
                asyncLiveData.progressMutable.value = false
            }
        }
        return asyncLiveData
    }

    override fun getRecordEntities(): Flow<List<RecordEntity>> = recordEntities

    override suspend fun getFreshRecordsCount(): Int {
        val value = galleTecRepository.exportedRecordsAsStateFlow.value
        // With no cached records there is no reference time, so the method returns 0 without
        // making a request.
        if (value.isEmpty()) return 0
        // Asks for up to 100 ids created at least one second after the first cached record. For
        // example, a first record at 10_000 ms gives from = 11_000.
        val list = galleTecRepository.getExportedRecordsListIdsWithDefaults(
            limit = 100,
            from = value.first().createdAtMillis + TimeUnit.SECONDS.toMillis(1)
        )
        return list.size
    }

    override suspend fun requestExportedRecordsUpdateFromStart(limit: Int) {
        updateExportedRecordInternal(limit, from = null)
    }

    override suspend fun requestExportedRecordsNextPage(limit: Int) {
        val value = galleTecRepository.exportedRecordsAsStateFlow.value
        if (value.isEmpty()) {
            requestExportedRecordsUpdateFromStart(limit)
            return
        }

        // The last cached record's time is passed as the upper bound (`to`) of the next page's
        // range. An empty cache falls back to a load from the start instead.
        val from = value.last().createdAtMillis
        updateExportedRecordInternal(limit, from = from)
    }

    suspend fun requestExportedRecordsUpdate(from: Long, to: Long) {
        // Equal bounds are allowed. Only a reversed range throws.
        if (from > to) throw IllegalArgumentException("from greater then to")
        galleTecRepository.getExportedRecordsListWithDefaults(limit = 100, from = from, to = to)
    }

}
