/*
 * Backs a list screen of exported archive records. It streams record entities from a repository
 * into observable state. A ten-second tick drives two kinds of polling: a fresh-records count, and
 * the statuses of visible records whose export is still pending. The tick only emits between
 * onResume and onPause, so all polling stops while the screen is paused. Load actions go through
 * runAndNotify, which publishes progress and errors on the given async live data. Status polling
 * starts only after onScrollSettled supplies the visible index range.
 */
package galletec

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.api.ExportedRecordsRepository
import app.archive.ExportedRecordsSource
import com.zentarix.client.model.usecases.ArchiveExportUseCase
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ExportedRecordStatus
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import records.RecordEntity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

private const val PAGE_SIZE = 40
private const val TICK_INTERVAL_SECONDS = 10L
/**
 * Bursts of repository emissions are collapsed, so only the last value after a 48 ms quiet period
 * reaches the list.
 */
private const val DEBOUNCE_MS = 48L

@OptIn(FlowPreview::class)
class GalleTecListViewModel : ViewModel(), KoinComponent {

    private val exportRecordsRepository: ExportedRecordsSource by inject()
    private val archiveExportRepository: ExportedRecordsRepository by inject()
    private val archiveExportUseCase: ArchiveExportUseCase by inject()
    private val logger: Logger by inject()

    private val mutableRecords = MutableAsyncLiveData<List<RecordEntity>>()
    val records: AsyncLiveData<List<RecordEntity>> get() = mutableRecords
    private val mutableFreshCount = MutableLiveData<Int>()
    val freshCount: LiveData<Int> = mutableFreshCount
    private val mutableExportInProgress = MutableAsyncLiveData<Boolean>()
    val exportInProgress: AsyncLiveData<Boolean> = mutableExportInProgress

    /**
     * With no replay or buffer, a tick emitted when nobody collects is dropped, and emit waits
     * until every active collector has received it.
     */
    private val tickFlow = MutableSharedFlow<Long>()

    /**
     * Only records in one of these statuses are re-fetched on each tick.
     */
    private val pendingStatuses: Set<ExportedRecordStatus> = setOf(
        ExportedRecordStatus.IN_QUEUE,
        ExportedRecordStatus.PENDING,
        ExportedRecordStatus.PROCESSING
    )
    private var scrollJob: Job? = null
    /**
     * Read by the ticker loop and written by onResume and onPause.
     */
    private var isResumed = false

    init {
        // Emits a tick every interval while the screen is resumed
        viewModelScope.launch {
            while (true) {
                // The delay comes before the check, so the first tick arrives at least 10 × 1000 =
                // 10000 ms after creation.
                delay(TimeUnit.SECONDS.toMillis(TICK_INTERVAL_SECONDS))
                if (isResumed) {
                    tickFlow.emit(System.currentTimeMillis())
                }
            }
        }

        viewModelScope.launch {
            exportRecordsRepository.getRecordEntities()
                .debounce(DEBOUNCE_MS)
                .collect {
                    mutableRecords.valueMutable.value = it
                }
        }

        viewModelScope.launch {
            // collectLatest cancels a count request that is still running when the next tick
            // arrives. A failure is only logged, leaving the previous count in place.
            tickFlow.collectLatest {
                try {
                    mutableFreshCount.value = exportRecordsRepository.getFreshRecordsCount()
                } catch (e: Exception) {
                    e.printStackTrace()
                    logger.error(e)
                }
            }
        }
    }

    /**
     * The builder runs while observed and emits a single value: true once the export request
     * returns, false if it throws.
     */
    fun downloadRecord(recordId: String): LiveData<Boolean> = liveData(viewModelScope.coroutineContext) {
        try {
            archiveExportUseCase.requestExport(recordId)
            emit(true)
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error(e)
            emit(false)
        }
    }

    fun shareRecord(context: Context, id: String): Boolean {
        // Searches only the list already loaded, so this returns false before the first load or
        // for an unknown id.
        val record = records.value.value?.firstOrNull { it.id == id }
        return if (record == null) {
            logger.error("record not found")
            false
        } else {
            // A missing start becomes 0 and a missing end equals start. For example, 1000 and 3000
            // give a playback time of 2000, while 1000 with no end gives 1000.
            val start = record.startTimeMillis ?: 0L
            val end = record.endTimeMillis ?: start
            PlayerLaunchBuilder(
                "archive-export",
                get<CamerasProvider>(),
                get<CameraContextManager>()
            )
                .withCamera(record.cameraId.orEmpty())
                .highlightRange(start, end)
                .time((start + end) / 2)
                .launch(context)
        }
    }

    fun onMoreRecordsRequested() {
        // The fresh count is cleared before reloading the first page.
        mutableFreshCount.value = 0
        runAndNotify(mutableExportInProgress) {
            exportRecordsRepository.requestExportedRecordsUpdateFromStart(PAGE_SIZE)
        }
    }

    fun onResume() {
        isResumed = true
        // The first page is loaded only when the repository holds no records, so later resumes
        // keep what is already shown.
        if (archiveExportRepository.exportedRecordsAsStateFlow.value.isEmpty()) {
            runAndNotify(mutableRecords) {
                exportRecordsRepository.requestExportedRecordsUpdateFromStart(PAGE_SIZE)
            }
        }
    }

    fun onScrollSettled(itemsRange: IntRange) {
        // Cancelling the previous job means only the latest visible range is polled.
        scrollJob?.cancel()
        // On every tick, refreshes the visible records whose export is still pending
        scrollJob = viewModelScope.launch {
            tickFlow.collectLatest {
                val currentRecords = mutableRecords.valueMutable.value ?: return@collectLatest
                // A range of 5..9 over 7 loaded records yields indices 5 and 6, because getOrNull
                // skips positions past the end.
                val filtered = itemsRange
                    .mapNotNull { currentRecords.getOrNull(it) }
                    .filter { pendingStatuses.contains(it.status) }
                filtered.forEach {
                    // Each supervisorScope waits for its child, so pending records are refreshed
                    // one after another within a tick.
                    supervisorScope {
                        launch {
                            try {
                                archiveExportRepository.getArchiveExportRecord(it.id)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                logger.error(e)
                            }
                        }
                    }
                }
            }
        }
    }

    suspend fun deleteRecord(recordId: String) {
        archiveExportRepository.deleteExportedRecord(recordId)
    }

    fun requestNextRecordsPage() {
        runAndNotify(mutableRecords) {
            exportRecordsRepository.requestExportedRecordsNextPage(PAGE_SIZE)
        }
    }

    fun onPause() {
        isResumed = false
    }

    fun cancelScroll() {
        scrollJob?.cancel()
    }

    private fun runAndNotify(
        liveData: MutableAsyncLiveData<*>,
        block: suspend () -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Progress is raised and any earlier error cleared before the block runs.
                liveData.progressMutable.value = true
                liveData.errorMutable.value = null
                block.invoke()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends normally; the finally block still
                // clears progress.
                if (e is CancellationException) {
                    throw e
                }
                e.printStackTrace()
                logger.error(e)
                // Any exception that is not a NetworkError is replaced with a generic
                // ExceptionError.
                liveData.errorMutable.value = (e as? NetworkError)
                    ?: ExceptionError(IllegalStateException("something wrong happened"))
            } finally {
                liveData.progressMutable.value = false
            }
        }
    }

}
