/*
 * Shows a paged list of camera events in one of three modes: every camera, one camera when the
 * intent carries server and camera ids, or a shared-clips roster parceled into the intent. Pages
 * come from eventsStore as flows run on the IO dispatcher and are merged into EventsAdapter.
 * Scrolling near the end appends older pages of 15, and pull-to-refresh or a new-events notice
 * merges up to 256 newer events at the top. onCreate reads preferences and intent extras before
 * setupViews builds the adapter, then onStart attaches the push listener and loads the first page.
 * While a deep-link sign-in is pending, bootstrap() returns true and the lifecycle methods skip
 * their normal work.
 */
package com.zentarix.client.ui.events

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.getoco.cloudclient.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import bootstrap.AccessTokenBootstrap
import com.zentarix.client.common.model.CameraEventEntity
import app.archive.AuthController
import app.api.CloudInfoRepository
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.services.firebase.fcm.EventNotificationsListener
import com.zentarix.client.services.firebase.fcm.PushEventsManager
import com.zentarix.client.services.firebase.fcm.handlers.EventListenersRegistry
import com.zentarix.client.ui.AlertDialogs
import com.zentarix.client.ui.AppFonts
import com.zentarix.client.ui.AlertMuteController
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import app.events.AdapterConfiguration as EventsAdapterOptions
import app.events.OneCameraConfiguration as CameraEventsAdapterOptions
import app.events.MultipleCamerasConfiguration as DefaultEventsAdapterOptions
import app.preview.EventPreviewParams
import com.zentarix.client.ui.BaseClipController
import com.zentarix.client.ui.DndUtils
import com.zentarix.client.ui.NotificationsBar
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.utility.EventTypeFilter
import com.zentarix.client.utility.notifications.NotificationsSubscription
import com.zentarix.client.utility.text.HintTextHelper
import app.analytics.AnalyticsTracker
import metrics.EventsViewMode
import com.zentarix.client.widget.InAppNotification
import app.camera.CameraId as CameraIds
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import java.text.DecimalFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import android.content.ComponentCallbacks
import android.content.DialogInterface
import com.zentarix.client.model.usecases.EventsInteractorImpl as EventsStore
import com.zentarix.client.services.firebase.fcm.FcmSubscription as FcmManager
import com.zentarix.client.services.firebase.fcm.FcmMessagingService as FcmPushService
import com.zentarix.client.utility.FilterManager
import com.zentarix.client.model.cache.userdata.UserDataCache as EventsPreferences
import com.zentarix.sdk.network.data.v4.EventSource
import notifications2.CameraEventNotifier
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AllEventsListController : BaseClipController(),
    EventNotificationsListener, NotificationsBar.Listener {

    /**
     * PushFront merges a newer batch at the top of the list and PushBack appends an older page.
     * Edit skips the progress and empty-state handling in loadEvents; in the five-argument
     * loadEvents it also replaces the whole list with the batch.
     */
    enum class LoadDirection {
        PushFront, PushBack, Edit
    }

    /**
     * onEventsLoaded is called by loadEventsPage with the batch size and hasMore always false.
     * onRosterLoaded has an empty default and is called only by the five-argument loadEvents, with
     * offset 0.
     */
    interface EventsLoadListener {
        fun onEventsLoaded(events: ObjectsRoster<CameraEventEntity>, count: Int, hasMore: Boolean)

        fun onRosterLoaded(
            cameraEvents: ObjectsRoster<CameraEventEntity>,
            offset: Int,
            scheduleListScrollToTop: Boolean
        ) {
        }
    }

    /**
     * Set only by readIntentArgs. When both this and cameraId are non-null the screen is in camera
     * mode and every request is narrowed to that camera.
     */
    var serverId: String? = null
        private set
    var cameraId: Int? = null
        private set
    /**
     * Read from the activity's private preferences by loadCardViewPreference and flipped by
     * toggleViewMode.
     */
    private var cardViewMode = false
    private lateinit var eventsList: RecyclerView
    private lateinit var adapter: EventsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * showRosterError shows its dialog only while this is non-null, and the dialog's cancel button
     * clears it again.
     */
    private var errorMessage: String? = null
    private lateinit var hintLabel: TextView
    private var lastEventTime = 0L
    private var retryCount = 0
    private lateinit var textRetry: TextView
    private lateinit var progress: ProgressBar
    private lateinit var noEventsLayout: View

    private val eventFilter: EventTypeFilter by inject()

    /**
     * Registered in onResume and unregistered in onPause, both before the bootstrap check, so the
     * pair stays balanced even while bootstrap is pending.
     */
    private var listenerHandle: NotificationsSubscription? = null
    /**
     * Non-null only when the intent carries KEY_CAMERA_EVENTS. That switches on shared mode, which
     * disables pull-to-refresh and paging and always uses card layout.
     */
    private var cameraEvents: ObjectsRoster<CameraEventEntity>? = null

    private val analyticsTracker: AnalyticsTracker by inject()
    /**
     * Kept only when onCreateOptionsMenu inflates the menu, so onUserPropsChanged can prepare it
     * again after a mute change.
     */
    private var optionsMenu: Menu? = null
    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
     * between onResume and onPause.
     */
    private var receiverRegistered = false
    /**
     * Snapshot of the user's mute settings. syncUserMuteState compares it with the current user
     * properties to detect a change.
     */
    private var dndEnabled = false
    private var temporaryMuted = false
    private var temporaryMutedUntil: Long = 0

    private val eventsStore: EventsStore by inject()

    private var progressDialog: MaterialDialog? = null
    /**
     * True from the start of a load until its flow emits or fails. onListScrolled checks it so
     * that scroll events arriving during a load do not start another page.
     */
    private var loadingMore = false
    /**
     * Becomes true the first time a load starts while the adapter already has items. From then on,
     * loading and error states go to the adapter's footer instead of the centred progress bar and
     * hint.
     */
    private var listShown = false

    private val decimalFormat: DecimalFormat = DecimalFormat("#.##")

    /**
     * Set once by bootstrapEvents, so later bootstrap() calls return true and a second sign-in is
     * never started.
     */
    private var bootstrapStarted = false

    private val loadInProgress = AtomicBoolean(false)
    private var openedFromPlayer = false
    /**
     * Shared mode always uses card layout, whatever the saved preference says.
     */
    private val isCardMode: Boolean get() = cardViewMode || isSharedEventsMode

    private val isCameraMode: Boolean
        get() = serverId != null && cameraId != null

    private val isSharedEventsMode: Boolean get() = cameraEvents != null

    /**
     * Zero means the scroll-to-top button has not been lifted for the notification bar. Any other
     * value is the exact amount that onNotificationHidden must take off again.
     */
    private var notificationBarHeight = 0
    /**
     * The current new-events banner, if any. It is dismissed before a new one is shown and
     * whenever the list scrolls to the top.
     */
    private var newEventsNotice: InAppNotification? = null
    private lateinit var debugMemoryView: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var scrollToTopButton: FloatingActionButton

    private val refreshHandler = RefreshHandler()

    /**
     * Registered in onResume for DATA_SET_CHANGED_ACTION and unregistered in onPause. Each
     * matching broadcast rechecks the user's mute state.
     */
    private val dataSetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (DATA_SET_CHANGED_ACTION == action) {
                log().debug("UserProps: notify received")
                onUserPropsChanged()
            }
        }
    }

    /**
     * Builds the popup anchored on the toolbar item. The toggle entry is titled with the mode the
     * user would switch to, and the shared-events entry shows only when the current user has the
     * clips feature; with no user loaded it stays hidden.
     */
    private fun showOverflowMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor)
        popupMenu.inflate(R.menu.events)
        val menu = popupMenu.menu
        menu.findItem(R.id.action_toggle_view_mode)
            .setTitle(
                if (cardViewMode) R.string.EventsListMenu_mode_listview else R.string.EventsListMenu_mode_cardview
            )
        val currentUserProperties: User? = userPropertiesHelper().appUserLiveData.liveData.value?.user
        menu.findItem(R.id.action_shared_events)
            .setVisible(currentUserProperties?.isEventClipsFeatureAvailable ?: false)
        popupMenu.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener when (item.itemId) {
                R.id.action_shared_events -> {
                    requestSharedEvents()
                    true
                }
                R.id.action_toggle_view_mode -> {
                    toggleViewMode()
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    /**
     * Asks for confirmation before unsharing. Only the positive button calls unshareEvent; both
     * buttons dismiss the dialog.
     */
    private fun confirmUnshareEvent(ev: CameraEventEntity) {
        val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.SharedEvents_unshare_text)
        builder.setMessage(R.string.SharedEvents_unshare_message)
        builder.setNegativeButton(R.string.vEvents_errBtnCancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.vError_btnOk) { dialog, _ ->
            unshareEvent(ev)
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Loads the shared clips behind a cancellable progress dialog. Already in shared mode, it
     * replaces the list with the result. Otherwise it starts a new instance of this activity with
     * the result parceled in, and that instance opens in shared mode.
     */
    private fun requestSharedEvents() {
        // Declared before the dialog so the dialog's cancel action can reach the job assigned
        // below. If the dialog is cancelled before the assignment, job is still null and nothing
        // is cancelled.
        var job: Job? = null
        val progressDialog = AlertDialogs.createProgressDialog(this, 0,
            getString(R.string.vEvents_msgLoading)) {
            job?.cancel()
        }
        progressDialog.show()
        // launchWhenCreated suspends the collection while the activity is below the CREATED state,
        // so results are not applied to a destroyed screen.
        job = lifecycleScope.launchWhenCreated {
            eventsStore.requestSharedEvents()
                .flowOn(Dispatchers.IO)
                .catch { err ->
                    err.printStackTrace()
                    log().error(err)
                    // Any error that is not a NetworkError is wrapped in ExceptionError. The
                    // dialog's retry runs the whole request again, with a new progress dialog.
                    AlertDialogs.showNetworkError(this@AllEventsListController,
                        (err as? NetworkError) ?: ExceptionError(err),
                        0,
                        R.string.errMsgUnknownError,
                        object : AlertDialogs.RetryCallback {
                            override fun onRetry() {
                                requestSharedEvents()
                            }
                        },
                        R.string.faceEvents_state_error_retry_button,
                        android.R.string.cancel)
                    progressDialog.cancel()
                }
                .collect { events ->
                    if (isSharedEventsMode) {
                        // An empty result switches to the empty layout before the adapter data is
                        // replaced.
                        showEventsOrEmpty(events.isEmpty())
                        adapter.replaceData(ObjectsRoster(events))
                    } else {
                        val newIntent = Intent(this@AllEventsListController, this@AllEventsListController.javaClass)
                        log().debug("shared clips found: ${events.size}")
                        newIntent.putExtra(KEY_CAMERA_EVENTS, ObjectsRoster(events))
                        startActivity(newIntent)
                    }
                    progressDialog.cancel()
                }
        }
    }

    /**
     * Handles pull-to-refresh by loading only the events newer than the newest one already listed,
     * then merging them at the top.
     */
    inner class RefreshHandler : SwipeRefreshLayout.OnRefreshListener {
        /**
         * Stops the refresh spinner and re-adds the push listener, which also resets the
         * notification counter. When anything new arrived, it scrolls to the top and clears the
         * stored new-events count.
         */
        private val loadListener: EventsLoadListener = object : EventsLoadListener {
            override fun onEventsLoaded(events: ObjectsRoster<CameraEventEntity>, count: Int, hasMore: Boolean) {
                swipeRefreshLayout.isRefreshing = false
                attachPushListener()
                if (count > 0) {
                    smoothScrollToTop()
                    attachPushListener()
                    ActivityUtils.setNewEventsCount(this@AllEventsListController, 0)
                }
            }
        }

        override fun onRefresh() {
            log().debug("pull-to-refresh done")
            refreshEventsFromPull()
        }

        fun refreshEventsFromPull() {
            get<CameraEventNotifier>().resetNotificationsCount()
            swipeRefreshLayout.isRefreshing = true
            // Skips ad cards, which have an ad type, so the lower bound comes from the newest real
            // event.
            val newest = adapter.cameraEvents.firstOrNull { EventsAdCardsHelper.getAdType(it) == null }
            userPropertiesHelper().requestUserUpdate()
            // The + 1 keeps the newest listed event from coming back: a newest timestamp of 1000
            // asks from 1001. With no real events the bound is 0, which loadEventsPage turns into
            // no lower bound. At most 256 events are fetched.
            loadEvents(
                loadListener,
                newest?.timestamp?.plus(1) ?: 0,
                0,
                256,
                LoadDirection.PushFront,
                false
            )
        }
    }

    /**
     * Used by the new-events banner and by notification intents, so both follow the same path as a
     * manual pull-to-refresh.
     */
    private fun loadNewEvents() {
        refreshHandler.refreshEventsFromPull()
    }

    /**
     * The dialog is built on the UI thread because the bootstrap callback may arrive on another
     * thread. Its OK button finishes the activity unless it is already finishing.
     */
    private fun showBootstrapFailure(error: NetworkError) {
        val errMsg = error.message!!
        log().debug("BTSTRP bootstrap failed: error $errMsg")
        runOnUiThread {
            val finishCallback = Runnable {
                if (!isFinishing) {
                    finish()
                }
            }
            AlertDialogs.createErrorDialog(this, getString(R.string.errMsgBadSession),
                getString(R.string.errTitleUnknownError), android.R.string.ok, finishCallback).show()
        }
    }

    // Signs in with the access token passed in the deep link and restarts the screen afterwards.
    private fun bootstrapEvents(token: String) {
        // Keeps a second call, for example from onCreate and then onCreateOptionsMenu, from
        // starting another sign-in.
        if (bootstrapStarted) {
            return
        }
        bootstrapStarted = true
        log().debug("BTSTRP events, ok")
        // Intermediate statuses are ignored. On completion the progress dialog is dismissed on the
        // UI thread if it is still showing.
        val callback = CallStatusListener<Any?> { _, status, _, error ->
            if (!status.isCompleted) {
                return@CallStatusListener
            }
            runOnUiThread {
                if (progressDialog != null && !isFinishing && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            }
            // On success the screen finishes and starts a fresh instance. That instance now has an
            // access token, so its bootstrap() returns false and it loads events normally.
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                log().debug("BTSTRP events, bootstrap complete")
                runOnUiThread {
                    finish()
                    start(this)
                }
            } else if (status == CallStatusListener.CallStatus.FAILED) {
                showBootstrapFailure(error!!)
            }
        }
        AccessTokenBootstrap(
            token,
            get<AuthController>(),
            get<CloudInfoRepository>()
        ).bootAsync(callback)
        // Shown after the sign-in has been started; the callback above checks it for null before
        // dismissing it.
        progressDialog = AlertDialogs.createProgressDialog(
            this, R.string.vProgress_txtWaitNote, "", null
        )
        progressDialog!!.show()
    }

    /**
     * Reports the current view mode to analytics. Card takes precedence over shared, so a shared
     * list opened while card mode is saved is still logged as Card; otherwise the clips feature
     * decides between ClipsOn and ClipsOff.
     */
    private fun updateModeState() {
        val mode: EventsViewMode = when {
            cardViewMode -> EventsViewMode.Card
            isSharedEventsMode -> EventsViewMode.Shared
            else -> {
                val user = userPropertiesHelper().appUserLiveData.liveData.value?.user
                if (user?.isEventClipsFeatureAvailable == true)
                    EventsViewMode.ClipsOn
                else
                    EventsViewMode.ClipsOff
            }
        }
        analyticsTracker.logEvent(mode)
    }

    /**
     * Returns false only when there is no intent. A missing camera id is read as -1 and becomes
     * null, so camera mode needs both extras.
     */
    private fun readIntentArgs(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        cameraEvents = intent.getParcelableExtra(KEY_CAMERA_EVENTS)
        openedFromPlayer = intent.getBooleanExtra(EXTRA_FROM_COLLAPSED_PLAYER, false)
        // Any exception while reading the two ids clears both, so the screen falls back to showing
        // every camera.
        try {
            serverId = intent.getStringExtra(EXTRA_SERVER_ID)
            cameraId = intent.getIntExtra(EXTRA_NDVR_CAMERA_ID, -1)
            if (cameraId != null && cameraId == -1) {
                cameraId = null
            }
        } catch (ex: Exception) {
            log().debug("error reading optional serverId and cameraId params from Intent: $ex")
            serverId = null
            cameraId = null
        }
        log().debug("starting remembered 0: " + appStateStore().get().isStartingActivityRemembered)
        if (intent.extras != null) {
            log().debug("starting remembered 1: " + appStateStore().get().isStartingActivityRemembered)
            if (isStartedFromNotification(intent)) {
                log().debug("starting remembered 2: " + appStateStore().get().isStartingActivityRemembered)
                // Only the first notification launch changes the stored app state.
                // isPlayServicesHintShown is kept, and true is passed for both other arguments of
                // copy.
                if (!appStateStore().get().isStartingActivityRemembered) {
                    appStateStore().set(appStateStore().get().copy(
                        appStateStore().get().isPlayServicesHintShown,
                        true, true))
                }
            }
        }
        return true
    }

    /**
     * False when the intent or its extras are missing, so a plain launch never counts as started
     * from a notification.
     */
    private fun isStartedFromNotification(startingIntent: Intent?): Boolean {
        var result = false
        if (startingIntent != null && startingIntent.extras != null) {
            result = startingIntent.getBooleanExtra(STARTED_FROM_NOTIFICATION_KEY, false)
        }
        log().debug("isActivityStartedFromNotification: $result")
        return result
    }

    /**
     * True only when the intent's extras carry FORCE_CLOSE_KEY set to true. onCreate and
     * onNewIntent then finish the activity.
     */
    private fun shouldForceClose(startingIntent: Intent?): Boolean {
        if (startingIntent != null && startingIntent.extras != null &&
            startingIntent.getBooleanExtra(FORCE_CLOSE_KEY, false)) {
            log().debug("actual closing")
            return true
        }
        return false
    }

    /**
     * Does nothing unless the user has the clips feature. The new mode is saved both in the user
     * settings and in this activity's preferences, and the latter is what loadCardViewPreference
     * reads.
     */
    private fun toggleViewMode() {
        val user = userPropertiesHelper().appUserLiveData.liveData.value?.user
        if (user?.isEventClipsFeatureAvailable == true) {
            appSettings().setEventsInCardViewMode(!cardViewMode)
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean(EVENTS_CARD_VIEW_MODE_KEY, !cardViewMode).apply()
            cardViewMode = !cardViewMode
            // The adapter's flag and an extra page load happen only when the list already holds
            // items.
            if (adapter.itemCount > 0) {
                adapter.isInCardViewMode = cardViewMode
                loadOlderEvents(false)
            }
            if (cardViewMode) {
                log().debug("switching to cardview mode")
            } else {
                log().debug("switching to listview mode")
            }
            updateModeState()
        }
    }

    /**
     * Its listener is set in onResume and cleared in onPause, except in shared mode.
     */
    private val pushManager: PushEventsManager by inject()

    /**
     * This screen is added in attachPushListener and removed in onStop, so it gets push callbacks
     * while it is started.
     */
    private val pushRegistry: EventListenersRegistry by inject()

    // The older base activity's names for BaseActivity's logger, user repository, app state and
    // user settings; with no navigation drawer here, disabling it shows the up arrow instead.
    private fun log() = logger
    private fun userPropertiesHelper() = userManager()
    private fun appStateStore() = appStateHolder
    private fun appSettings() = userDataCache
    /**
     * Resolves the interactor from Koin on each call and returns the current notification
     * statuses.
     */
    private fun notificationSettings() = get<NotificationSettingsStatusInteractor>().getNotificationStatuses()
    private fun setNavigationDrawerEnabled(enabled: Boolean) = supportActionBar?.setDisplayHomeAsUpEnabled(!enabled)

    /**
     * Returns true while a deep-link sign-in is pending or has just started; callers then skip
     * their normal work. With an existing access token it returns false. A link whose last path
     * segment is "events" in any case and which has an accessToken query parameter starts
     * bootstrapEvents; such a link without the parameter returns false.
     */
    fun bootstrap(): Boolean {
        if (bootstrapStarted) {
            log().debug("BTSTRP events: true 1")
            return true
        }
        val services = createZentarixNetworkSdk()
        if (services.hasAccessToken()) {
            log().debug("BTSTRP events: ignored, has access token")
            return false
        }
        val intent = intent
        val data = intent.data
        if (data != null && data.lastPathSegment!!.equals("events", ignoreCase = true)) {
            val token = data.getQueryParameter(BOOTSTRAP_ACCESS_TOKEN_URL_PARAM_NAME)
            if (token == null) {
                log().debug("BTSTRP events: no access token provided")
                return false
            }
            bootstrapEvents(token)
            log().debug("BTSTRP events: true 2")
            return true
        }
        log().debug("BTSTRP events: no params")
        return false
    }

    // Remembers the user's mute settings and tells whether they changed since the last call.
    private fun syncUserMuteState(): Boolean {
        // With no user loaded nothing changes and false is returned. The first call in onCreate
        // compares against false and 0, so it reports a change whenever the user already has any
        // mute setting on.
        val userProps = userPropertiesHelper().appUserLiveData.liveData.value?.user
        var forceUpdate = false
        if (userProps != null) {
            val newDnd = userProps.isDndEnabled()
            val newTmpMuted = userProps.isTemporaryMuted()
            val newTmpMutedUntil = userProps.temporaryMutedUntil.time
            // Any one of the three values differing refreshes all three. For example, DND turning
            // on while the mute end time stays the same still returns true.
            if (newDnd != dndEnabled || newTmpMuted != temporaryMuted || newTmpMutedUntil != temporaryMutedUntil) {
                dndEnabled = newDnd
                temporaryMuted = newTmpMuted
                temporaryMutedUntil = newTmpMutedUntil
                forceUpdate = true
            }
        }
        return forceUpdate
    }

    /**
     * A saved preference always wins. Otherwise card mode follows the clips feature and is saved
     * for next time.
     */
    private fun loadCardViewPreference() {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        if (preferences.contains(EVENTS_CARD_VIEW_MODE_KEY)) {
            cardViewMode = preferences.getBoolean(EVENTS_CARD_VIEW_MODE_KEY, true)
        } else {
            // With no user loaded, card mode is used but not saved, so the next launch derives it
            // again.
            val userProperties = userPropertiesHelper().appUserLiveData.liveData.value?.user ?: run {
                cardViewMode = true
                return
            }
            cardViewMode = userProperties.isEventClipsFeatureAvailable
            val editor = preferences.edit()
            editor.putBoolean(EVENTS_CARD_VIEW_MODE_KEY, cardViewMode)
            editor.apply()
        }
    }

    /**
     * Needs cardViewMode, the intent arguments and the shared roster to be set already, which
     * onCreate does before calling it.
     */
    private fun setupViews() {
        ActivityUtils.setupToolbar(this)
        ActivityUtils.setupStatusBar(this)
        if (cardViewMode)
            log().debug("opening in cardview mode")
        else
            log().debug("opening in listview mode")
        // The navigation drawer stays only on the plain all-events screen; camera and shared modes
        // show the up arrow instead.
        setNavigationDrawerEnabled(!isCameraMode && !isSharedEventsMode)
        title = if (isSharedEventsMode)
            getString(R.string.SharedEvents_title)
        else
            getString(R.string.vEvents_txtTitle)

        // The subtitle is the camera's name, found by the formatted server and camera id. If the
        // camera is not found, no subtitle is set.
        if (isCameraMode) {
            val cameraId = camerasProvider().getApi4Camera(CameraIds.format(serverId, cameraId!!))
            if (cameraId != null) {
                supportActionBar?.subtitle = cameraId.name
            }
        }

        noEventsLayout = findViewById(R.id.noEventsLayout)

        val _textMessage = noEventsLayout.findViewById<TextView>(R.id.events_empty_title)
        val _textDescription = noEventsLayout.findViewById<TextView>(R.id.events_empty_message)

        _textMessage.typeface = AppFonts.getMedium(this)
        _textDescription.typeface = AppFonts.getRegular(this)

        if (isSharedEventsMode) {
            _textMessage.setText(R.string.shared_events_empty_title)
            _textDescription.setText(R.string.shared_events_empty_message)
        } else {
            _textMessage.setText(R.string.Events_empty_title)
            _textDescription.setText(R.string.Events_empty_message)
        }

        eventsList = findViewById(R.id.lstEvents)
        // This layout manager reports the first and last visible positions to the adapter after
        // each completed layout, as well as after scrolls.
        layoutManager = LayoutCompleteAwareLinearLayoutManager(this, RecyclerView.VERTICAL, false
        ) { first: Int, last: Int ->
            adapter.onVisibleRangeChanged(first, last)
        }
        eventsList.layoutManager = layoutManager
        textRetry = findViewById(R.id.textRetry)
        textRetry.typeface = AppFonts.getMedium(this)
        hintLabel = findViewById(R.id.txtNoEvents)
        hintLabel.typeface = AppFonts.getRegular(this)
        progress = findViewById(R.id.progress)
        scrollToTopButton = findViewById(R.id.scrollTop_button)
        scrollToTopButton.setOnClickListener {
            smoothScrollToTop()
        }

        swipeRefreshLayout = findViewById(R.id.refresher)
        debugMemoryView = findViewById(R.id.debug_memory_view)
        debugMemoryView.visibility = View.GONE

        // Acts only while the retry text is visible. The text and the adapter's retry callback
        // share it, so neither starts a load while no error is shown.
        val retryLoading: () -> Unit = {
            if (textRetry.visibility == View.VISIBLE) {
                loadOlderEvents(false)
            }
        }
        textRetry.setOnClickListener { retryLoading() }
        var eventsAdapterOptions: EventsAdapterOptions
        // The adapter is limited to one camera in camera mode and covers every camera otherwise.
        if (isCameraMode) {
            eventsAdapterOptions = CameraEventsAdapterOptions(serverId!!, cameraId!!, true)
        } else {
            eventsAdapterOptions = DefaultEventsAdapterOptions(true)
        }

        adapter = EventsAdapter(eventsList,
            this,
            this::onCameraEvent,
            retryLoading,
            eventsAdapterOptions,
            EventPreviewParams.resolveDefault(this),
            null,
            { },
            isCardMode
        )

        updateModeState()
        eventsList.adapter = adapter

        // Shared mode fills the list from the intent's roster right away, with no network request.
        if (isSharedEventsMode) {
            if (cameraEvents!!.isEmpty()) {
                showEventsOrEmpty(true)
            } else {
                showEventsOrEmpty(false)
                log().debug("AD_HUNT uiConfigure, " + cameraEvents?.count())
                applyRoster(cameraEvents!!, false)
            }
        }
        eventsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Horizontal-only scroll events are ignored. The button hides at the top of the
                // list and shows again once the first row scrolls away, checked against its
                // visibility so the animation does not replay.
                if (dy != 0) {
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    if (firstVisibleItem == 0 && scrollToTopButton.visibility == View.VISIBLE) {
                        setScrollToTopVisible(false)
                    } else if (firstVisibleItem != 0 && scrollToTopButton.visibility == View.INVISIBLE) {
                        setScrollToTopVisible(true)
                    }
                    onListScrolled(layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition(), adapter.itemCount)
                }
            }
        })
        // Pull-to-refresh is off in shared mode, because that list comes from the intent rather
        // than from a paged request.
        if (isSharedEventsMode) {
            swipeRefreshLayout.isEnabled = false
        } else {
            swipeRefreshLayout.isEnabled = true
            swipeRefreshLayout.setOnRefreshListener(refreshHandler)
            swipeRefreshLayout.setColorSchemeResources(R.color.accent,
                R.color.accent, R.color.accent, R.color.accent)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun setScrollToTopVisible(value: Boolean) {
        // Visibility is set before the slide animation starts, so the scroll listener's visibility
        // checks see the new state at once.
        scrollToTopButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        val animRes = if (value) R.anim.slide_in_bottom else R.anim.slide_out_bottom
        val anim = AnimationUtils.loadAnimation(this, animRes)
        scrollToTopButton.startAnimation(anim)
    }

    private fun setHintText(resId: Int) {
        val res = resources
        // The last argument is true only for the loading text.
        HintTextHelper.setText(res, hintLabel, resId, resId == R.string.vEvents_txtLoading)
    }

    /**
     * Fetches up to 256 events between the two timestamps in Edit direction, so no progress or
     * empty-state change is shown.
     */
    private fun reloadEvents(min: Long, newMin: Long) {
        log().debug("recentEvents: " + Date(min) + "-" + Date(newMin))
        loadEvents(null, min, newMin, 256, LoadDirection.Edit, false)
    }

    private fun loadOlderEvents(isFirstTime: Boolean) {
        val oldestLoadedEvent = adapter.lastEvent()
        // The upper bound is the oldest loaded timestamp minus 1, so that event is not fetched
        // twice: an oldest event at 5000 asks up to 4999. An empty list passes 0, which means no
        // upper bound, so the newest 15 events come back.
        loadEvents(null, 0L, if (oldestLoadedEvent == null) 0L else oldestLoadedEvent.timestamp - 1, 15, LoadDirection.PushBack, isFirstTime)
    }

    private fun loadEvents(callback: EventsLoadListener?, min: Long, max: Long, limit: Int, loadDirection: LoadDirection, checkRecentEvents: Boolean) {
        val services = createZentarixNetworkSdk()
        val hasAccessToken = services.hasAccessToken()
        // Without an access token the screen closes instead of loading.
        if (!hasAccessToken) {
            log().error("AllEvents: no access token")
            finish()
            return
        }
        // Shared mode has no paging; any load just requests the shared clips again.
        if (isSharedEventsMode) {
            requestSharedEvents()
            return
        }
        val userProps = userPropertiesHelper().appUserLiveData.liveData.value?.user
        // When recent events are requested for all cameras and the user has clips with no special
        // offer, the call re-enters with the flag cleared and then loads as usual.
        if (checkRecentEvents && (serverId == null || cameraId == null) && userProps != null && userProps.isEventClipsFeatureAvailable && !userProps.showEventClipsSpecialOfferToUser) {
            loadEvents(callback, min, max, limit, loadDirection, false)
            return
        }
        loadingMore = true
        // The first load that finds items already in the adapter hides the centred hint, retry
        // link and progress bar, and marks the list as shown.
        if (loadDirection != LoadDirection.Edit) {
            if (adapter.itemCount > 0 && !listShown) {
                hintLabel.visibility = View.GONE
                textRetry.visibility = View.GONE
                progress.visibility = View.GONE
                showEventsOrEmpty(false)
                listShown = true
            }
        }
        if (loadDirection != LoadDirection.Edit) {
            // While the pull-to-refresh spinner is visible it is the only indicator. Otherwise the
            // progress bar's parent is brought to the front, and the progress shows as the adapter
            // footer once the list is shown, or centred before that.
            if (!swipeRefreshLayout.isRefreshing) {
                hintLabel.visibility = View.GONE
                showEventsOrEmpty(false)
                (progress.parent as View).bringToFront()
                if (listShown) {
                    adapter.showProgress()
                } else {
                    hintLabel.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                    textRetry.visibility = View.GONE
                }
            }
        }
        // Runs only while the activity is at least CREATED, so the page is not applied to a
        // destroyed view.
        lifecycleScope.launchWhenCreated {
            loadEventsPage(min, max, limit, loadDirection, callback)
        }
    }

    /** A failed load: the list's footer shows the error, or, with no list yet, a hint with a retry link. */
    private fun showLoadError() {
        if (listShown) {
            adapter.showError()
        } else {
            progress.visibility = View.GONE
            hintLabel.visibility = View.VISIBLE
            setHintText(R.string.vEvents_errTxtDefault)
            textRetry.visibility = View.VISIBLE
        }
    }

    private suspend fun loadEventsPage(min: Long, max: Long, limit: Int, loadDirection: LoadDirection, listener: EventsLoadListener?) {
        // Zero bounds become null, meaning unbounded. In camera mode the request is narrowed to
        // the formatted server and camera id.
        eventsStore.requestEvents(min.takeIf { it > 0 }, max.takeIf { it > 0 }, limit, if (isCameraMode) CameraIds.format(serverId, cameraId!!) else null)
            .flowOn(Dispatchers.IO)
            .catch { err ->
                log().error(err)
                // The failure clears loadingMore and the spinner, so the user can pull or scroll
                // to try again.
                loadingMore = false
                swipeRefreshLayout.isRefreshing = false
                showLoadError()
            }
            .collect { events ->
                loadingMore = false
                progress.visibility = View.GONE
                if (listShown) {
                    adapter.hideFooter()
                }
                val roster = ObjectsRoster(events)
                // Only PushFront merges at the top; PushBack and Edit both append here.
                applyRoster(roster, loadDirection == LoadDirection.PushFront)
                // The listener gets the batch size and hasMore is always false, so it decides from
                // the count alone.
                listener?.onEventsLoaded(roster, events.size, false)
            }
    }

    companion object {

        /**
         * Intent extra keys, the preference key for card mode, the broadcast action that signals
         * changed user data, and the deep-link query parameter that carries the sign-in token.
         */
        private const val STARTED_FROM_NOTIFICATION_KEY = "startedFromNotification"
        private const val FORCE_CLOSE_KEY = "forceClose"
        private const val EXTRA_SERVER_ID = "sid"
        private const val EXTRA_NDVR_CAMERA_ID = "cid"
        private const val EXTRA_FROM_COLLAPSED_PLAYER = "arg1"
        private const val KEY_CAMERA_EVENTS = "KEY_CAMERA_EVENTS"
        private const val EVENTS_CARD_VIEW_MODE_KEY = "EVENTS_CARD_VIEW_MODE"
        private const val DATA_SET_CHANGED_ACTION = "com.getoco.cloudclient.DATA_SET_CHANGED"

        private const val BOOTSTRAP_ACCESS_TOKEN_URL_PARAM_NAME = "accessToken"

        /**
         * Opens the plain all-events list, with no camera extras.
         */
        fun start(srcContext: Context) {
            val intent = createIntent(srcContext)
            srcContext.startActivity(intent)
        }

        /**
         * Opens the list for one camera. The camera id is read back with -1 as the absent value,
         * so passing -1 shows every camera.
         */
        @JvmStatic
        fun startForCamera(context: Context, serverId: String, cameraId: Int, fromCollapsedPlayer: Boolean) {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_SERVER_ID, serverId)
            intent.putExtra(EXTRA_NDVR_CAMERA_ID, cameraId)
            intent.putExtra(EXTRA_FROM_COLLAPSED_PLAYER, fromCollapsedPlayer)
            context.startActivity(intent)
        }

        fun createIntent(context: Context): Intent = Intent(context, AllEventsListController::class.java)
    }

    private fun unshareEvent(ev: CameraEventEntity) {
        // The request is only built here; the call helper below runs it.
        val networkCall: NetworkCall<Void> = createZentarixNetworkSdk().api4Service.unshareEvent(ev.id)
        val callback = CallStatusListener<Void> { _, status, _, _ ->
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                // The adapter gets a new list copied without the event, rather than having its
                // current list edited in place.
                adapter.cameraEvents = adapter.cameraEvents.copy().apply { remove(ev) }
            }
        }
        // The helper shows the loading message while the call runs and an error dialog with the
        // unsharing-failed text if it fails.
        callHelper<Void>().apply {
            setMessage(R.string.vEvents_msgLoading)
            withErrorMessage(R.string.SharePreview_unsharing_result_failed)
            withErrorDialog(true)
            setCallback(callback)
            execute(networkCall)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While bootstrap is pending the screen adds no items of its own.
        if (bootstrap()) {
            log().debug("MORE_HUNT bootstrap()=true")
            return super.onCreateOptionsMenu(menu)
        }

        val userProps = userPropertiesHelper().appUserLiveData.liveData.value?.user
        val dndOnAvailable = DndUtils.isDndAvailable(notificationSettings())
        // The DND item is offered only when DND is available, is currently off and the screen is
        // not in camera mode.
        val dnd = dndOnAvailable && !DndUtils.isDndOn(userProps, notificationSettings()) && !isCameraMode
        val clipsAvailable = userProps?.isEventClipsFeatureAvailable ?: false
        log().debug("MORE_HUNT up=$userProps, areClipsAvailable=$clipsAvailable, showDndOff=$dnd, isSharedEventsMode=$isSharedEventsMode")

        // The menu is inflated only outside shared mode and only when at least one of its two
        // items would be visible; the item that does not apply is hidden.
        if ((clipsAvailable || dnd) && !isSharedEventsMode) {
            optionsMenu = menu
            val menuInflater = menuInflater
            menuInflater.inflate(R.menu.events_menu_with_emulation, menu)
            val menuItemDnd = menu.findItem(R.id.action_toggle_dnd)
            menuItemDnd.isVisible = dnd
            val menuItemClips = menu.findItem(R.id.action_show_menu)
            menuItemClips.isVisible = clipsAvailable
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Rebinds every row and rebuilds the options menu so both reflect the new mute state.
     */
    override fun onMuteStateChanged() {
        adapter.notifyDataSetChanged()
        invalidateOptionsMenu()
    }

    /**
     * Each incoming push event is shown in a popup; openedFromPlayer is passed to the popup's
     * factory.
     */
    override fun onEventReceived(event: CameraEvent) {
        EventsViewHolderFactory(this, openedFromPlayer).apply { setEvent(event) }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 6 with RESULT_OK is handled here; every other result goes to the base
        // class.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                refreshRoster(Runnable {
                    val userProps = userPropertiesHelper().appUserLiveData.liveData.value?.user
                    if (userProps?.isEventClipsFeatureAvailable == true && !userProps.showEventClipsSpecialOfferToUser) {
                        // After the servers reload, a user who has clips and no special offer
                        // loses the Events ad card, removed from a copy of the list.
                        adapter.findAdCard(EventsAdCardsHelper.AdCardType.Events)?.let { ad -> adapter.cameraEvents = adapter.cameraEvents.copy().apply { remove(ad) } }
                    }
                })
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getNotificationsWrapperId(): Int = R.id.notifications_wrapper

    override fun onNotificationShown(notification: InAppNotification) {
        // The button is lifted only once; a second notification while one is showing changes
        // nothing. A bar height of 48 px moves a 16 px bottom margin to 64 px.
        if (notificationBarHeight == 0) {
            val layoutParams = scrollToTopButton.layoutParams as FrameLayout.LayoutParams
            notificationBarHeight = resources.getDimensionPixelSize(R.dimen.notification_bar_height)
            layoutParams.bottomMargin += notificationBarHeight
            scrollToTopButton.layoutParams = layoutParams
            log().debug(null)
        }
    }

    override fun onNotificationHidden() {
        // Takes off exactly the height added in onNotificationShown and resets it to 0, so the
        // margin returns to its earlier value.
        if (notificationBarHeight != 0) {
            val layoutParams = scrollToTopButton.layoutParams as FrameLayout.LayoutParams
            log().debug(null)
            layoutParams.bottomMargin -= notificationBarHeight
            scrollToTopButton.layoutParams = layoutParams
            notificationBarHeight = 0
        }
    }

    /**
     * Delegates the per-camera, per-type decision to the injected event filter.
     */
    override fun shouldShowEvent(cameraId: String, eventType: Int): Boolean {
        return eventFilter.isEnabled(cameraId, eventType)
    }

    override fun onNewEventsCount(count: Int) {
        // The old banner is always dismissed. A new one is kept only when count is above 0, so a
        // count of 0 leaves no banner, and tapping a banner loads the new events.
        newEventsNotice?.dismiss()
        newEventsNotice = InAppNotification(this, R.id.notifications_wrapper, R.string.vEvents_newEventsNotice,
            { loadNewEvents() }).takeIf { count > 0 }?.apply { show() }
    }

    override fun onEventTypesChanged() {
        // In camera mode the rows are not rebound when event types change.
        if (!isCameraMode) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The order matters: the bootstrap check comes first, then the mute snapshot and force-close
     * check, then the card-mode preference and intent arguments that setupViews needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log().debug(null)
        // During bootstrap only the bare layout, toolbar and title are set up. The adapter is
        // never created, which is why the later lifecycle methods return early as well.
        if (bootstrap()) {
            setContentView(R.layout.events)
            ActivityUtils.setupToolbar(this)
            ActivityUtils.setupStatusBar(this)
            setNavigationDrawerEnabled(false)
            title = getString(R.string.vEvents_txtTitle)
            return
        }
        syncUserMuteState()
        if (shouldForceClose(intent)) {
            finish()
            return
        }
        loadCardViewPreference()
        // Failing here logs an error and calls finish, but setup still runs to the end of
        // onCreate.
        if (!readIntentArgs(intent)) {
            log().error("Not enough setup information supplied.")
            finish()
        }
        setContentView(R.layout.events)
        loadInProgress.set(false)
        if (!isCameraMode) {
            getScreenTracker().trackScreen(this, "\u0412\u0441\u0435 \u0441\u043e\u0431\u044b\u0442\u0438\u044f")
            // Outside camera mode, events removed elsewhere are dropped from a copy of the
            // adapter's list for as long as the activity's lifecycle scope lives.
            eventsStore.getRemovedEventsFlow().asLiveData(lifecycleScope.coroutineContext)
                .observe(this, Observer { removedEvents -> adapter.cameraEvents = adapter.cameraEvents.copy().apply { removedEvents.forEach { remove(it) } } })
        }

        setupViews()
    }

    override fun onDestroy() {
        log().debug(null)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        log().debug(null)
        // Each start re-adds the push listener and loads a page with the recent-events check
        // enabled.
        if (bootstrap()) {
            return
        }
        attachPushListener()
        loadOlderEvents(true)
    }

    override fun onStop() {
        log().debug(null)
        // Pairs with attachPushListener in onStart, so push callbacks stop while the screen is not
        // visible.
        detachPushListener()
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        NotificationsSubscription.unregister(this, listenerHandle)
        // The notifications subscription has already been released above; everything after this
        // check assumes setupViews has run.
        if (bootstrap()) {
            return
        }
        log().debug(null)
        // The player manager gets this activity in onResume and is released here.
        ZentarixVlcPlayerSdk.getManager().release(this)
        if (!isSharedEventsMode) {
            pushManager.setListener(null)
        }
        adapter.onPause(this)
        if (receiverRegistered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is caught and the flag is still cleared.
            try {
                unregisterReceiver(dataSetReceiver)
            } catch (ex: IllegalArgumentException) {
                // the receiver was not registered
            }
            receiverRegistered = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered before the bootstrap check, matching the unregister at the start of onPause.
        listenerHandle = NotificationsSubscription.register(this, this)
        if (bootstrap()) {
            return
        }
        ZentarixVlcPlayerSdk.getManager().claim(this)
        // In shared mode no push manager listener is set, so new-event counts are not delivered to
        // this screen.
        if (!isSharedEventsMode) {
            pushManager.setListener(this)
        }
        adapter.onResume(this)
        if (!receiverRegistered) {
            registerReceiver(dataSetReceiver, IntentFilter(DATA_SET_CHANGED_ACTION))
            receiverRegistered = true
        }
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The playing item is released and every row is rebound so the new configuration applies
        // to all of them.
        adapter.releasePlayedItem(false, true)
        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Finishing does not stop the next check, so an intent with both flags also requests new
        // events.
        if (shouldForceClose(intent)) {
            finish()
        }
        if (isStartedFromNotification(intent)) {
            loadNewEvents()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter_events -> {
                // In camera mode the filter screen starts limited to this camera as its only
                // source. Otherwise no filter extra is passed.
                val filter: EventsFilter? = if (isCameraMode) {
                    EventsFilter(
                        sources = listOf(EventSource.camera(CameraIds.create(serverId, cameraId!!)))
                    )
                } else {
                    null
                }
                startActivity(EventsFilteredActivity.createIntent(this, filter))
                return true
            }
            R.id.action_toggle_dnd -> {
                val userProps = userPropertiesHelper().appUserLiveData.liveData.value?.user
                // Passes the opposite of the current DND state, so the controller offers to turn
                // it on when it is off and off when it is on.
                AlertMuteController.createAndShow(!DndUtils.isDndOn(userProps, notificationSettings()), this, userPropertiesHelper())
                return true
            }
            R.id.action_show_menu -> {
                // The popup is anchored on the toolbar view that has the menu item's id.
                val toolbarOverflowMenuAnchor: View = findViewById(item.itemId)
                showOverflowMenu(toolbarOverflowMenuAnchor)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    fun onUserPropsChanged() {
        // Camera mode ignores user-property changes. Otherwise the rows and the menu are refreshed
        // only when the mute settings actually changed.
        if (!isCameraMode) {
            val forceUpdate = syncUserMuteState()
            if (forceUpdate) {
                onMuteStateChanged()
                if (optionsMenu != null) {
                    onPrepareOptionsMenu(optionsMenu!!)
                }
            }
        }
    }

    /**
     * The threshold is five rows from the end: with 40 items, a last visible index of 35 meets 35
     * >= 40 - 5 and loads more. The visible range is passed to the adapter on every call, whether
     * a page is loaded or not.
     */
    fun onListScrolled(firstVisibleItem: Int, endItem: Int, totalItemCount: Int) {
        // Loads the next page when the end of the list comes close.
        if (endItem >= totalItemCount - 5 && !loadingMore && !isSharedEventsMode) {
            // Set before the load starts, so scroll events that follow skip paging until this load
            // finishes.
            loadingMore = true
            loadOlderEvents(false)
        }
        adapter.onVisibleRangeChanged(firstVisibleItem, endItem)
    }

    private fun attachPushListener() {
        pushRegistry.add(this)
        // Adding the listener also resets the event notification counter, since the user is now
        // looking at the list.
        get<CameraEventNotifier>().resetNotificationsCount()
    }

    private fun detachPushListener() {
        log().debug(null)
        pushRegistry.remove(this)
    }

    private fun applyRoster(roster: ObjectsRoster<CameraEventEntity>, resetNumberOfItems: Boolean) {
        // PushFront merges the batch into a copy of the current list and replaces the adapter
        // data; any other direction appends the batch.
        if (resetNumberOfItems) adapter.replaceData(adapter.cameraEvents.copy().apply { addAllFrom(roster, true, true, "Event") }) else adapter.appendData(roster)
        // Before the list is first shown, the empty layout appears only when both the adapter and
        // the batch are empty.
        if (!listShown) {
            showEventsOrEmpty(adapter.itemCount == 0 && roster.isEmpty())
        }
    }

    /**
     * true shows the empty layout and hides the list; false does the opposite.
     */
    private fun showEventsOrEmpty(value: Boolean) {
        if (value) {
            eventsList.visibility = View.GONE
            noEventsLayout.visibility = View.VISIBLE
        } else {
            noEventsLayout.visibility = View.GONE
            eventsList.visibility = View.VISIBLE
        }
    }

    override fun onCameraUpdated(camera: Camera, uiUpdater: Runnable) {
        // The camera's new name is written to the in-memory camera data. Then, on the UI thread,
        // the rows are rebound and the caller's updater runs.
        val cameraInMemoryUpdater = createBaseCameraContext().getCameraInMemoryUpdater(camerasProvider())
        cameraInMemoryUpdater.setName(camera.name)
        runOnUiThread {
            adapter.notifyDataSetChanged()
            uiUpdater.run()
        }
    }

    private fun refreshRoster(onRefresh: Runnable?) {
        // On success the optional action runs on the UI thread; on failure the roster error is
        // shown.
        val callback = CallStatusListener<List<Server>> { _, status, _, error ->
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                log().debug("AllEvents: success updating roster")
                onRefresh?.let { runOnUiThread(it) }
            } else if (status == CallStatusListener.CallStatus.FAILED) {
                showRosterError(error!!)
            }
        }
        camerasProvider().loadServers(callback)
    }

    private fun showRosterError(error: NetworkError) {
        log().error(String.format("AllEvents: Get roster error: %d", error.httpCode))
        progress.visibility = View.GONE
        // With an error message set, a blocking dialog offers a retry or a cancel. Otherwise the
        // hint and retry link are shown in the screen itself.
        if (errorMessage != null) {
            val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            builder.setTitle(getString(R.string.vEvents_errTitle))
            builder.setMessage(getString(R.string.vEvents_errMsgRosterError, error.httpCode))
            builder.setCancelable(false)
            // Retry reloads the servers with no follow-up action.
            builder.setPositiveButton(getString(R.string.vEvents_errBtnRetry)) { dialog, _ ->
                dialog.dismiss()
                refreshRoster(null)
            }
            // Cancel clears the stored error and resets the retry count and last event time to 0.
            builder.setNegativeButton(getString(R.string.vEvents_errBtnCancel)) { dialog, _ ->
                dialog.cancel()
                errorMessage = null
                retryCount = 0
                lastEventTime = 0
            }
            builder.create().show()
        } else {
            hintLabel.visibility = View.VISIBLE
            setHintText(R.string.vEvents_errTxtDefault)
            textRetry.visibility = View.VISIBLE
        }
    }

    fun smoothScrollToTop() {
        newEventsNotice?.dismiss()
        // Posted so the position is read after any pending layout. Within the first 5 rows the
        // list animates to the top; farther down, at row 40 for instance, it jumps there and hides
        // the button.
        eventsList.post {
            if (layoutManager.findFirstVisibleItemPosition() <= 5) {
                eventsList.smoothScrollToPosition(0)
            } else {
                eventsList.scrollToPosition(0)
                setScrollToTopVisible(false)
            }
        }
    }

    /**
     * Unlike loadEventsPage, this passes both bounds to the store unchanged. An empty result
     * leaves the scroll position alone, and Edit replaces the whole list with the batch.
     */
    private fun loadEvents(
        from: Long,
        to: Long,
        limit: Int,
        direction: AllEventsListController.LoadDirection,
        listener: AllEventsListController.EventsLoadListener?
    ) {
        lifecycleScope.launch {
            eventsStore.requestEvents(
                from,
                to,
                limit,
                if (isCameraMode)
                    CameraIds.format(serverId, cameraId!!)
                else null
            ).flowOn(Dispatchers.IO).catch { e ->
                logger.error(e)
                // A failed Edit load shows no error; any other direction shows one in the footer
                // or the hint area.
                if (direction != AllEventsListController.LoadDirection.Edit) {
                    showLoadError()
                }
                loadingMore = false
            }.collect { events ->
                val cameraEvents = ObjectsRoster(events.toMutableList())
                // Cleared when a non-Edit load returns nothing, so the listener is not asked to
                // scroll to the top.
                var scheduleListScrollToTop = true
                if (direction != AllEventsListController.LoadDirection.Edit) {
                    progress.visibility = View.GONE
                    if (listShown) {
                        adapter.hideFooter()
                    }
                    if (cameraEvents.isEmpty()) {
                        logger.debug("AD_HUNT cameraEvents.isEmpty, in adapter ${adapter.itemCount}")
                        // An empty batch with an empty adapter shows the empty layout, but only
                        // before the list was first shown. An empty batch with items already
                        // listed keeps the list visible.
                        if (adapter.itemCount == 0) {
                            logger.debug("AllEvents: no events")
                            if (!listShown) {
                                showEventsOrEmpty(true)
                            }
                        } else {
                            logger.debug("AllEvents: no more camera events")
                            hintLabel.visibility = View.GONE
                            showEventsOrEmpty(false)
                        }
                        scheduleListScrollToTop = false
                    } else {
                        if (::noEventsLayout.isInitialized) {
                            hintLabel.visibility = View.GONE
                        }

                        applyRoster(
                            cameraEvents,
                            direction == AllEventsListController.LoadDirection.PushFront
                        )
                        // After a front merge the scroll is posted so it runs after the adapter
                        // has laid out the new rows.
                        if (direction == AllEventsListController.LoadDirection.PushFront) {
                            eventsList.post {
                                smoothScrollToTop()
                            }
                        }
                    }

                    // Large batches pushed to the front rebuild the adapter
                    if (direction == AllEventsListController.LoadDirection.PushFront && cameraEvents.count() >= 256) {
                        // A batch of at least 256 events, the size pull-to-refresh requests,
                        // replaces the adapter data with just this batch, so older rows that were
                        // loaded are dropped.
                        adapter.replaceData(cameraEvents)
                    }
                } else {
                    logger.debug("AllEvents: got events (edit mode)${cameraEvents.count()}")
                    adapter.replaceData(cameraEvents)
                }
                // Called for both empty and non-empty batches, always with offset 0.
                listener?.onRosterLoaded(cameraEvents, 0, scheduleListScrollToTop)
                loadingMore = false
            }
        }
    }

    /**
     * Runs the given action on every click.
     */
    private class RetryClickListener internal constructor(private val onRetry: () -> Unit) :
        View.OnClickListener {
        override fun onClick(v: View) {
            onRetry.invoke()
        }
    }

    /**
     * Dismisses the dialog, whichever button was pressed.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Cancels the job held in the reference when run; a null job is skipped.
     */
    private class CancelJobRunnable(private val jobRef: ObjectRef<Job?>) : Runnable {
        override fun run() {
            jobRef.element?.cancel()
        }
    }

    /**
     * Resolves the push messaging service from the Koin container of the given callbacks on each
     * invoke, with the optional qualifier and parameters.
     */
    private class FcmPushServiceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
    ) : Function0<FcmPushService> {
        override fun invoke(): FcmPushService {
            val koin = callbacks.getKoin()
            return koin.get(FcmPushService::class, qualifier, parameters)
        }
    }

    /**
     * Same lookup as FcmPushServiceProvider, for the filter manager.
     */
    private class UtilityProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
    ) : Function0<FilterManager> {
        override fun invoke(): FilterManager {
            val koin = callbacks.getKoin()
            return koin.get(FilterManager::class, qualifier, parameters)
        }
    }

    /**
     * Same lookup as FcmPushServiceProvider, for the push subscription type.
     */
    private class FcmProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
    ) : Function0<FcmManager> {
        override fun invoke(): FcmManager {
            val koin = callbacks.getKoin()
            return koin.get(FcmManager::class, qualifier, parameters)
        }
    }

    /**
     * Same lookup as FcmPushServiceProvider, for the events store.
     */
    private class EventsStoreProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
    ) : Function0<EventsStore> {
        override fun invoke(): EventsStore {
            val koin = callbacks.getKoin()
            return koin.get(EventsStore::class, qualifier, parameters)
        }
    }


    /**
     * Same lookup as FcmPushServiceProvider, for the user data cache.
     */
    private class EventsPreferencesProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
    ) : Function0<EventsPreferences> {
        override fun invoke(): EventsPreferences {
            val koin = callbacks.getKoin()
            return koin.get(EventsPreferences::class, qualifier, parameters)
        }
    }
}
