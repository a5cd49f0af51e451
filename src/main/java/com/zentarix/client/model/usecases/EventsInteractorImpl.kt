/*
 * Loads camera events from the v5 API and turns each one into a CameraEventEntity with camera
 * name, rotation, archive flag, folder path and type color. That extra data comes from one
 * combined flow of event types, cameras and loaded folders. Before it is collected, cameras and
 * folders are fetched in parallel if still missing. Each request adds its entities to a shared
 * set, and getRemovedEventsFlow checks that set against the current cameras to report events whose
 * camera is gone. Shared clips come from the v4 API and are mapped without the extra data.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.legacy.CameraEvent
import app.archive.EventsSource
import extensions.requireValue
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.sdk.network.data.v4.EventSource
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import db.eventtype.EventType
import db.eventtype.EventsRepository
import folders.FolderListProvider
import folders.FolderListState
import java.util.Date
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.supervisorScope
import locale.Locale

/**
 * Type and timestamp go through the constructor and the other four values through setters; name,
 * folder path and color are not carried over.
 */
fun CameraEventEntity.toCameraEvent(): CameraEvent {
	return CameraEvent(type, timestamp).apply {
		setImageUrl(previewUrl)
		setCameraId(cameraId)
		setUrl(clipUrl)
		setApiId(id)
	}
}

class EventsInteractorImpl(
    private val eventsRepository: EventsRepository,
    private val camerasProvider: CamerasProvider,
    private val foldersProvider: FolderListProvider,
    private val eventPropertiesProvider: CameraEventMessages,
) : EventsSource {

    /**
     * Collects every entity returned by requestEvents; as a set it skips entities equal to ones
     * already stored, and nothing here removes entries.
     */
    private val _allEvents = MutableStateFlow<Set<CameraEventEntity>>(emptySet())
    val allEvents = _allEvents.asStateFlow()

    private fun createCameraEventEntity(
        eventId: String,
        eventType: String,
        eventTimestamp: Long,
        eventDescription: String? = null,
        eventValue: Any?,
        previewUrl: String,
        clipUrl: String?,
        cameraId: String,
        additionalData: ExtraEventInfo,
    ): CameraEventEntity {
        // All non-root folders are searched, and the first one listing the camera is taken.
        val cameraParentFolder = additionalData.folders.firstOrNull { folder ->
            folder.cameraIds.contains(cameraId)
        }
        // Walks up the folder hierarchy, collecting folder names from the camera's folder to the root
        val cameraFolderPath = generateSequence(cameraParentFolder) { folder ->
            additionalData.subfolderToParent[folder.id]
        }.map { folder -> folder.name }.toList()
        // The numeric code drives the type and message, while the raw type string is matched
        // against the event type codes to find the color.
        val eventCode = CameraEvent.codeForType(eventType)
        val camera = additionalData.cameras[cameraId]
        // Description falls back from the built message to the server text to the event id; an
        // unknown camera gives its id as name, zero rotation and no remote archive.
        return CameraEventEntity(
            id = eventId,
            type = eventCode,
            timestamp = eventTimestamp,
            description = eventPropertiesProvider.buildEventMessage(eventCode, eventValue = eventValue) ?: eventDescription ?: eventId,
            previewUrl = previewUrl,
            clipUrl = clipUrl,
            cameraId = cameraId,
            cameraName = camera?.name ?: cameraId,
            hasRemoteArchive = camera?.isCloudArchiveActive == true,
            rotationAngle = camera?.rotation?.toFloat() ?: 0F,
            folderPath = cameraFolderPath,
            colorRgb = additionalData.eventTypes.find { it.code == eventType }?.color
        )
    }

    private fun getAdditionalData(): Flow<ExtraEventInfo> {
        val events = eventsRepository.observeEvents()
        val cameras = camerasProvider.cameras
        // Only HasValue states pass, so the combined flow emits nothing until folders have loaded
        // at least once.
        val folders = foldersProvider.state.filterIsInstance<FolderListState.HasValue>()
        // Only non-root folders can be parents, so the path walk stops below owner roots; e.g. if
        // A lists subfolder B and the camera is in B, the path is [B, A].
        return combine(events, cameras, folders) { eventTypes, camerasMap, state ->
            ExtraEventInfo(
                subfolderToParent = state.folders.filterNot { folder -> folder.isOwnerRoot }
                    .map { folder ->
                        folder.subfolderIds.map { folderId -> folderId to folder }
                    }.flatten().toMap(),
                folders = state.folders.filterNot { folder -> folder.isOwnerRoot },
                eventTypes = eventTypes,
                cameras = camerasMap,
            )
        }
    }

    // Loads cameras and folders if they have not been loaded yet
    private suspend fun updateRelatedDataIfNeeded() {
        supervisorScope {
            val refreshJobs = mutableListOf<Deferred<*>>()
            // Both refreshes run concurrently; awaitAll rethrows the first failure, which then
            // propagates out of requestEvents' onStart.
            if (camerasProvider.cameras.requireValue().isNullOrEmpty()) {
                refreshJobs.add(async { camerasProvider.awaitServers() })
            }
            // Only Loading and Empty trigger a folder update; any other state is left as is.
            if (foldersProvider.state.value in listOf(FolderListState.Loading, FolderListState.Empty)) {
                refreshJobs.add(async { foldersProvider.updateAsync() })
            }
            refreshJobs.awaitAll()
        }
    }

    fun getRemovedEventsFlow(): Flow<List<CameraEventEntity>> {
        // Cameras are combined in only so the filter reruns when the camera list changes, not just
        // when new events arrive.
        return combine(camerasProvider.cameras, allEvents) { _, allEvents ->
            allEvents.toList()
        }.map { allEvents ->
            allEvents.filter { event ->
                camerasProvider.getCameraValue(event.cameraId) == null
            }
        }.distinctUntilChanged()
    }

    /**
     * The user's shared event clips (API v4 shared_clips). Each clip's share token is the entity's
     * id, as unsharing takes it; its creation time (seconds) the timestamp.
     */
    fun requestSharedEvents(): Flow<List<CameraEventEntity>> = flow {
        // Emits once per collection; createdAt of 1,700,000 s becomes 1,700,000,000 ms, and a
        // missing createdAt becomes 0.
        val clips = createZentarixNetworkSdk().api4Service.getSharedEvents().executeAsync()!!
        emit(clips.map { clip ->
            CameraEventEntity(
                id = clip.token,
                type = -1,
                timestamp = (clip.createdAt ?: 0L) * 1000,
                description = clip.description ?: clip.name ?: clip.token,
                previewUrl = clip.previewUrl,
                clipUrl = clip.url,
                cameraId = "",
                cameraName = clip.name.orEmpty(),
                hasRemoteArchive = false,
                rotationAngle = 0F,
                folderPath = emptyList(),
                colorRgb = null,
            )
        })
    }.flowOn(Dispatchers.IO)

    fun requestEvents(
        startTime: Long?,
        endTime: Long?,
        limit: Int,
        forCamera: String?
    ): Flow<List<CameraEventEntity>> {
        // transformLatest cancels a running request whenever the type list changes and requests
        // again with all current types; a null forCamera leaves sources null.
        return getTypesList().transformLatest { eventTypes ->
            val typesSet = eventTypes.toSet()
            val filter = EventsFilter(
                sources = if (forCamera == null) null else listOf(EventSource.server(forCamera)),
                eventTypes = typesSet,
                startDate = startTime?.let { Date(it) },
                endDate = endTime?.let { Date(it) },
                limit = limit
            )
            emitAll(requestEvents(filter))
        }
    }

    override fun getTypesList(): Flow<List<String>> {
        return eventsRepository.observeEvents().map { it.map { it.code } }
    }

    override fun requestEvents(eventsFilter: EventsFilter): Flow<List<CameraEventEntity>> {
        // onStart runs once per collection, but each new emission of the extra data repeats the
        // network request.
        return getAdditionalData().onStart {
            updateRelatedDataIfNeeded()
        }.map { extraData ->
            val filterArgs = eventsFilter.copy(
                locale = Locale.current.language,
            )
            val events = createZentarixNetworkSdk().api5Service!!.getEvents(filterArgs).executeAsync()!!
            // Events whose camera the provider doesn't know are dropped; the timestamp uses time,
            // then startTime, then 0.
            events.filter { event ->
                camerasProvider.containsCamera(event.cameraId.orEmpty())
            }.map { event ->
                createCameraEventEntity(
                    eventId = event.id,
                    eventType = event.type.orEmpty(),
                    eventValue = event.value,
                    eventTimestamp = (event.time ?: event.startTime)?.time ?: 0L,
                    previewUrl = event.previewUrl.orEmpty(),
                    clipUrl = event.clip?.url,
                    cameraId = event.cameraId.orEmpty(),
                    eventDescription = event.description,
                    additionalData = extraData,
                )
            }.also { entities -> _allEvents.update { it + entities } }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Lookup data for one mapping pass: parent links, non-root folders, known event types and
     * cameras by id.
     */
    private data class ExtraEventInfo(
        val subfolderToParent: Map<String, Folder>,
        val folders: List<Folder>,
        val eventTypes: List<EventType>,
        val cameras: Map<String, Camera>
    )
}
