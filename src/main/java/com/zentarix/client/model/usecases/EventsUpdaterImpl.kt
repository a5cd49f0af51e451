/*
 * Fills in missing clip links for archivable camera events by asking the server for them in
 * batches. Loaded pages and changes in the visible set feed a debounced update flow. A periodic
 * tick refetches the visible set if no clip arrived for a minute, and ids still without a clip go
 * to a retry flow with a doubling delay. Each update sends a batch of per-event GET requests,
 * polls it, and matches the answers to the requested ids. Events that now have a clip go to the
 * single listener, and nothing is processed unless run is collecting.
 */
package com.zentarix.client.model.usecases

import app.ext2.tickerFlow
import com.google.gson.reflect.TypeToken
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.di.zentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.BatchRequestItem
import com.zentarix.sdk.network.data.v5.PollBatchResponse
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlin.time.Duration.Companion.seconds
import events.StreamInfoItemKt
import logging.Logger

class EventsUpdaterImpl(
  val logger: Logger
) : EventsUpdater {
  companion object {
    //To not more then 1 update of visible events within interval
    private const val EVENTS_UPDATE_MIN_INTERVAL_MILLIS = 1 * 60 * 1000L // 1 minute

    //Starting delay before the first retry update of clips for failed attempt
    //Subsequent delays will be twice time grater than previous
    private const val RETRY_UPDATE_DELAY_START_MILLIS = 500L
    /**
     * The retries wait 500, 1000, 2000, 4000, 8000, 16000 and 32000 ms. The next delay, 64000, is
     * above this cap, so retries stop until a newly failed id resets it.
     */
    private const val MAX_RETRY_DELAY_MILLIS = 32 * 1000L //32 seconds

    // max requests to get batch response polling status
    private const val MAX_POLL_TRIES = 20

    // max number of events ids sent for a retry update
    private const val MAX_BATCH_GET_EVENT_REQUESTS = 50

    // Only id and clip fields are requested for every event
    private val EVENTS_CLIPS_PROJECTION = mapOf("id" to 1, "clip" to 1)
  }

  /**
   * A null or empty clip means the server returned no matching item or no clip, and updateClips
   * then treats the id as failed.
   */
  data class UpdatedEvent(
    val id: String,
    var clip: String?
  )

  /**
   * Type of events upadtes request
   * [Loaded] - New events were loaded with paging
   * [VisibleChanged] - visible events on the screen changed (scrolling, push notification etc...)
   * visible events could be not loaded yet
   */
  sealed class EventsUpdateType(val eventsIdsToUpdate: List<String>) {
    class Loaded(eventsIdsToUpdate: List<String>) : EventsUpdateType(eventsIdsToUpdate)
    class VisibleChanged(eventsIdsToUpdate: List<String>) : EventsUpdateType(eventsIdsToUpdate)
  }


  /**
   * Set only when at least one clip was found, and starting at 0 lets the first periodic check
   * pass.
   */
  private var lastEventsUpdateTimestamp = 0L
  private var eventsUpdatedListener: ((List<UpdatedEvent>) -> Unit)? = null

  private val retryUpdateFlow = MutableSharedFlow<List<String>>()
  /**
   * Ids still lacking a clip, in the order they first failed.
   */
  private val retryUpdateEvents = mutableListOf<String>()
  /**
   * tryEmit never suspends. With one extra buffer slot, a request can be dropped while the slot is
   * full, and it is lost if run is not collecting.
   */
  private val eventsToUpdateFlow = MutableSharedFlow<EventsUpdateType>(extraBufferCapacity = 1)
  /**
   * Reused by the periodic update as the current visible ids needing a clip.
   */
  private var eventsIdsToUpdate = emptyList<String>()
  private var lastSubmittedEvents = emptyList<CameraEventEntity>()
  /**
   * Doubled after each retry and reset to the start value whenever a new failed id is added.
   */
  private var retryUpdateDelay = RETRY_UPDATE_DELAY_START_MILLIS


  override fun onEventsUpdated(listener: (List<UpdatedEvent>) -> Unit) {
    eventsUpdatedListener = listener
  }

  override fun onEventsLoaded(events : List<CameraEventEntity>) {
    updateEmptyClipEvents(events)
  }

  override fun onVisibleEventsChanged(visibleEvents: List<CameraEventEntity>) {
    logger.log("Visible events changed: " + visibleEvents.joinToString("; ") { "${it.id}:${it.clipUrl?.take(15)}" })
    visibleEvents
      .filter { it.isClipUpdateRequired() }
      .let { eventsList ->
        if (eventsIdsToUpdate.isEmpty() || lastSubmittedEvents.toSet() != eventsList.toSet()) {
          lastSubmittedEvents = eventsList
          eventsIdsToUpdate = eventsList.map { it.id }.ifEmpty { emptyList() }
          eventsToUpdateFlow.tryEmit(EventsUpdateType.VisibleChanged(eventsIdsToUpdate))
        }
      }
  }

  override suspend fun run() {
    coroutineScope {
      launch {
        // Loaded requests pass at once, while visible changes must settle for 2 seconds.
        // collectLatest cancels an update still running when a newer request arrives.
        eventsToUpdateFlow
          .debounce { if (it is EventsUpdateType.Loaded) 0.seconds else 2.seconds }
          .collectLatest { updateType ->
            updateClips(updateType.eventsIdsToUpdate)
          }
      }
      launch {
        tickerFlow(60.seconds, 60.seconds)
          .collect {
            updateVisibleEvents()
          }
      }
      launch {
        retryUpdateFlow
          .collectLatest {
            // After the delay passes the cap, later retry lists are ignored until updateRetryList
            // resets it.
            if (it.isNotEmpty() && retryUpdateDelay <= MAX_RETRY_DELAY_MILLIS) {
              delay(retryUpdateDelay)
              retryUpdateDelay *= 2
              updateClips(it)
            }
          }
      }
    }
  }

  private fun CameraEventEntity.isClipUpdateRequired(): Boolean {
    return clipUrl.isNullOrEmpty() && isArchivable
  }

  private fun updateEmptyClipEvents(list: List<CameraEventEntity>) {
    val eventsIds = list
      .filter { it.isClipUpdateRequired() }
      .map { it.id }
    if (eventsIds.isNotEmpty()) {
      eventsToUpdateFlow.tryEmit(EventsUpdateType.Loaded(eventsIds))
    }
  }

  /**
   * Drops ids that now have a clip and appends newly failed ones. An id already queued is not
   * added again and does not reset the delay.
   */
  private fun updateRetryList(failedEvents: List<UpdatedEvent>, successEvents: List<UpdatedEvent>) {
    successEvents.forEach { updated ->
      if (retryUpdateEvents.contains(updated.id)) {
        retryUpdateEvents.remove(updated.id)
      }
    }
    failedEvents.forEach { failed ->
      if (!retryUpdateEvents.contains(failed.id)) {
        retryUpdateEvents.add(failed.id)
        retryUpdateDelay = RETRY_UPDATE_DELAY_START_MILLIS
      }
    }
  }

  private fun getUpdateResult(
    idsToUpdate: List<String>,
    updatedEventsSlice: List<StreamInfoItemKt>
  ): List<UpdatedEvent> {
    // Starts with one entry per requested id and fills each clip from response items with the same
    // id, so order follows idsToUpdate. Example: ids [a, b] with a response only for a, carrying
    // clip x, give [a:x, b:null].
    return (idsToUpdate.map { UpdatedEvent(it, null) })
      .apply {
        for (updated in updatedEventsSlice) {
          for (id in this.indices) {
            if (this[id].id == updated?.id) {
              this[id].clip = updated.clip
            }
          }
        }
      }
  }

  /**
   * Event clip could not be ready in time of appearing in the list.
   * Use batched get request for several ids.
   */
  private suspend fun getUpdatedClips(eventsIds: List<String>): List<UpdatedEvent> {
   // Returns an empty list when the batch has no responses, and each response is turned back into
   // JSON text and parsed.
   return pollBatchRequest(createGetEventsBatchRequest(eventsIds.map { it }))
      .responses
      ?.map {
        ZentarixNetworkSdk.defaultGson.fromJson<StreamInfoItemKt>(
          it.toString(),
          object : TypeToken<StreamInfoItemKt>() {}.type
        )
      }
      ?.run {
        getUpdateResult(eventsIds, this)
      } ?: emptyList()
  }

  private suspend fun createGetEventsBatchRequest(eventsIds: List<String>): String {
    // The same projection body, asking only for id and clip, is attached to every per-event GET.
    val projectionBody = ZentarixNetworkSdk.defaultGson
      .toJsonTree(Projection(EVENTS_CLIPS_PROJECTION, false))
      .asJsonObject
    val batchBody = eventsIds.map {
      BatchRequestItem(
        method = "GET",
        path = "/events/${it}",
        body = projectionBody
      )
    }
    // Returns the batch id. A null service or response throws, and updateClips logs that and uses
    // an empty result.
    return zentarixNetworkSdk.api5Service!!
      .createBatchRequest(batchBody)
      .executeAsync()!!
      .id
  }

  private suspend fun pollBatchRequest(requestId: String) : PollBatchResponse {
    var pollTries = 0
    var pollResponse = pollGetEventsBatchRequest(requestId)
    // Stops once allDone or allOk is true. pollTries counts only while both are false, so there
    // are at most 21 polls, and the last response is returned finished or not.
    while (!pollResponse.allDone && !pollResponse.allOk && pollTries++ < MAX_POLL_TRIES) {
      pollResponse = pollGetEventsBatchRequest(requestId)
    }
    return pollResponse
  }

  private suspend fun pollGetEventsBatchRequest(requestId: String) : PollBatchResponse =
    zentarixNetworkSdk.api5Service!!
      .pollBatchRequest(requestId)
      .executeAsync()!!

  internal suspend fun updateClips(eventList: List<String>) {
    val updateResult = try {
      withContext(Dispatchers.Default) {
        getUpdatedClips(eventList)
      }
    } catch (e: CancellationException) {
      // Rethrown so collectLatest and scope cancellation still stop this update.
      throw e
    } catch (e: Exception) {
      logger.log("Events clips update failed: " + e.message)
      // An empty result leaves the retry list unchanged but still re-emits it if it is not empty,
      // and the listener is not called.
      emptyList()
    }
    // first holds entries without a clip, second those that got one.
    updateResult.partition { it.clip.isNullOrEmpty() }
      .apply {
        updateRetryList(first, second)
        if (retryUpdateEvents.isNotEmpty()) {
          // Sends the newest 50 pending ids, since failures are appended at the end.
          retryUpdateFlow.emit(retryUpdateEvents.takeLast(MAX_BATCH_GET_EVENT_REQUESTS))
        }
        if (second.isNotEmpty()) {
          lastEventsUpdateTimestamp = System.currentTimeMillis()
          eventsUpdatedListener?.invoke(second)
        }
      }
  }

  internal suspend fun updateVisibleEvents() {
    // Example: after a success 30 seconds ago nothing is fetched, and after 61 seconds the stored
    // visible ids are refetched.
    if (System.currentTimeMillis() - lastEventsUpdateTimestamp > EVENTS_UPDATE_MIN_INTERVAL_MILLIS) {
      logger.log("Launch periodic events update for " + eventsIdsToUpdate.joinToString("; "))
      updateClips(eventsIdsToUpdate)
    }
  }
}
