package com.zentarix.client.ui.events

import android.content.ComponentCallbacks
import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.getoco.cloudclient.R
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.core.events.EventsStore
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.services.firebase.fcm.FcmManager
import com.zentarix.client.services.firebase.fcm.push.FcmPushService
import com.zentarix.client.utility.FilterManager
import com.zentarix.client.utility.preferences.events.EventsPreferences
import com.zentarix.client.utility.services.CoreService
import d.b.a.a.a.a
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class AllEventsListController {

    /**
     * Loads events between from and to into the list. Edit only replaces the adapter's events and
     * leaves the progress, hint and error views alone. On failure the listener is not called; the
     * loading flag is reset either way.
     */
    private fun loadEvents(
        from: Long,
        to: Long,
        limit: Int,
        direction: AllEventsListController.LoadDirection,
        listener: AllEventsListController.EventsLoadListener?
    ) {
        lifecycleScope.launch {
            // The camera filter is built only when isCameraFiltered() is true, and getCameraId()
            // must be non-null then, or the !! throws before the flow starts.
            getEventsStore().requestEvents(
                from,
                to,
                limit,
                if (isCameraFiltered())
                    a.c.a(getServerId(), getCameraId()!!)
                else null
            ).flowOn(Dispatchers.IO).catch { e ->
                logger.error(e)
                // Edit-mode failures leave the screen as it is. Otherwise the error goes into the
                // list's footer state if the list is shown, or the spinner is swapped for a hint
                // with a retry link.
                if (direction != AllEventsListController.LoadDirection.Edit) {
                    if (isListShown()) {
                        adapter.setListState(EventsAdapter.ListState.ERROR)
                    } else {
                        progressBar.visibility = View.GONE
                        hintLabel.visibility = View.VISIBLE
                        setHintText(R.string.vEvents_errTxtDefault)
                        textRetry.visibility = View.VISIBLE
                    }
                }
                // Reset on the error path as well as on success, so a later load-more is not
                // blocked.
                setLoadingMore(false)
            }.collect { events ->
                val cameraEvents = ObjectsRoster(events.toMutableList())
                // Only an empty batch clears this; the listener receives the value.
                var scheduleListScrollToTop = true
                if (direction != AllEventsListController.LoadDirection.Edit) {
                    progressBar.visibility = View.GONE
                    if (isListShown()) {
                        adapter.setListState(EventsAdapter.ListState.HIDDEN)
                    }
                    // An empty batch with an empty adapter means there are no events at all, and
                    // the empty view shows only while the list is hidden. With items already
                    // present it means the end of the data, so the hint and empty view are
                    // cleared.
                    if (cameraEvents.isEmpty()) {
                        logger.debug("AD_HUNT cameraEvents.isEmpty, in adapter ${adapter.itemCount}")
                        if (adapter.itemCount == 0) {
                            logger.debug("AllEvents: no events")
                            if (!isListShown()) {
                                setEmptyVisible(true)
                            }
                        } else {
                            logger.debug("AllEvents: no more camera events")
                            hintLabel.visibility = View.GONE
                            setEmptyVisible(false)
                        }
                        scheduleListScrollToTop = false
                    } else {
                        if (emptyView != null) {
                            hintLabel.visibility = View.GONE
                        }

                        updateEventsRoster(
                            cameraEvents,
                            direction == AllEventsListController.LoadDirection.PushFront
                        )
                        if (direction == AllEventsListController.LoadDirection.PushFront) {
                            // Posted to the list's message queue so the scroll runs after the
                            // current update is handled rather than in the middle of it.
                            eventsList.post {
                                scrollToTop()
                            }
                        }
                    }

                    // Large batches pushed to the front rebuild the adapter
                    if (direction == AllEventsListController.LoadDirection.PushFront && cameraEvents.getCount() >= 256) {
                        // Batches of 256 or more replace the adapter, built from the old one; a
                        // batch of 255 only goes through updateEventsRoster.
                        adapter = EventsAdapter.createAdapter(adapter, false, cameraEvents)
                    }
                } else {
                    logger.debug("AllEvents: got events (edit mode)${cameraEvents.getCount()}")
                    // The adapter takes the new events as they are; the roster and the loading
                    // views are not touched.
                    adapter.setEvents(cameraEvents)
                }
                // The offset is always 0 here.
                listener?.onRosterLoaded(cameraEvents, 0, scheduleListScrollToTop)
                setLoadingMore(false)
            }
        }
    }

    private enum class LoadDirection {
        PushFront,
        Edit
    }

    private class RetryClickListener internal constructor(private val onRetry: () -> Unit) :
        View.OnClickListener {
        override fun onClick(v: View) {
            onRetry.invoke()
        }
    }

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The job is read from the ref when run() is called, so a job set after construction is still
     * cancelled; a null element does nothing.
     */
    private class CancelJobRunnable(private val jobRef: ObjectRef<Job?>) : Runnable {
        override fun run() {
            jobRef.element?.cancel()
        }
    }

    /**
     * Each invoke resolves the service from Koin again; nothing is cached here.
     */
    private class CoreServiceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<CoreService?> {
        override fun invoke(): CoreService? {
            val koin = callbacks.getKoin()
            return koin.get(CoreService::class, qualifier, parameters)
        }
    }

    private class FcmPushServiceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<FcmPushService> {
        override fun invoke(): FcmPushService {
            val koin = callbacks.getKoin()
            return koin.get(FcmPushService::class, qualifier, parameters)
        }
    }

    private class UtilityProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<FilterManager> {
        override fun invoke(): FilterManager {
            val koin = callbacks.getKoin()
            return koin.get(FilterManager::class, qualifier, parameters)
        }
    }

    private class FcmProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<FcmManager> {
        override fun invoke(): FcmManager {
            val koin = callbacks.getKoin()
            return koin.get(FcmManager::class, qualifier, parameters)
        }
    }

    private class EventsStoreProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<EventsStore> {
        override fun invoke(): EventsStore {
            val koin = callbacks.getKoin()
            return koin.get(EventsStore::class, qualifier, parameters)
        }
    }


    private class EventsPreferencesProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> DefinitionParameters)?
    ) : Function0<EventsPreferences> {
        override fun invoke(): EventsPreferences {
            val koin = callbacks.getKoin()
            return koin.get(EventsPreferences::class, qualifier, parameters)
        }
    }

    interface EventsLoadListener {
        fun onRosterLoaded(
            cameraEvents: ObjectsRoster<CameraEventEntity>,
            offset: Int,
            scheduleListScrollToTop: Boolean
        )
    }

}
