/*
 * Sends player analytics events to Firebase Analytics with shared camera, stream, orientation and
 * session fields. Public methods fill a Bundle, often with a running count from an EventCounter,
 * and pass it to logEvent. logEvent appends the shared fields and drops the event once the weakly
 * held controller is gone. Some events share state: a screenshot waits for the app-minimized
 * event, a settings-open time is checked on the next player load, and PTZ counters exist only
 * after logPtzOpened.
 */
package player.analytics

import android.content.res.Configuration
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.zentarix.client.ui.player.PlayerController
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

class PlayerAnalytics(playerController: PlayerController) : KoinComponent {

	companion object

	/**
	 * Random per instance, so all events from one player instance carry the same id.
	 */
	private val playerContextId = UUID.randomUUID().toString()
	/**
	 * Held weakly so this object does not keep the controller alive; once the controller is
	 * collected, events are dropped.
	 */
	private val controllerRef = WeakReference(playerController)
	private val orientationEvents = EventCounter("orientation_change", true)
	private val playerEvents = EventCounter("player_events", true)
	private val pttEvents = EventCounter("ptt", true)
	private val calendarOpened = EventCounter("calendar_opened", true)
	private val calendarMonthChanged = EventCounter("calendar_month_changed", true)
	private val playerZoomed = EventCounter("player_zoomed", true)
	private val playerPaused = EventCounter("player_paused", true)
	private val timelineArchiveToLive = EventCounter("timeline_archive_to_live", true)
	private val timelineDayChanged = EventCounter("timeline_day_changed", true)
	private val timelineZoom = EventCounter("timeline_zoom", true)
	private val timelineArchiveSelected = EventCounter("timeline_archive_selected", true)
	private val timelineDateTap = EventCounter("timeline_date_tap", true)
	private val hourFormat = SimpleDateFormat("HH", Locale.getDefault())
	private val landTopPanelExpanded = EventCounter("land_top_panel_expanded", true)
	private val landDoubleTap = EventCounter("land_2_tap", true)
	private val landSideTap = EventCounter("land_side_tap", true)
	private val landFling = EventCounter("land_fling", true)
	private val cameraSettingsOpened = EventCounter("camera_settings_opened", true)
	private val cameraSettingsItemClicked = EventCounter("camera_settings_item_clicked", true)
	private val analytics: FirebaseAnalytics by inject()
	/**
	 * Cleared on the first logPlayerLoad even if the controller is gone, and set again only by
	 * resetPlayerLoadState, so loads between resets log once.
	 */
	private var canLogPlayerLoad = true

	/**
	 * Writes its count only if the controller can archive and the camera has a local or active
	 * remote archive, fixed at construction; logPlayerLoad still uses the count to spot the first
	 * load.
	 */
	private val archiveLiveEvents = EventCounter(
			"archive_live", playerController.canArchive() && (
			playerController.getCamera().hasLocalArchive || playerController.getCamera().isRemoteArchiveActive
	)
	)

	/**
	 * Null until logPtzOpened replaces both with fresh counters, so each PTZ session counts from
	 * 0; before that, UI taps log without a count.
	 */
	private var ptzFlingEvent: EventCounter? = null
	private var ptzUiTapEvent: EventCounter? = null

	private data class ScreenShotInfo(val nativeScreenshotTimestamp: Long, val method: String)

	/**
	 * 0 means no pending settings visit; then logPlayerLoad's delta is the full current time, far
	 * beyond its 8-second window.
	 */
	private var settingsOpenedAt = 0L


	private fun logPlayerLoadOnStart(controller: PlayerController) {
		val extras = Bundle()
		extras.putString("play_mode", controller.getStreamKey())
		extras.putBoolean("is_events_button_active", controller.canShowEvents())
		extras.putBoolean("is_ptt_button_active", controller.canUsePushToTalk())
		extras.putBoolean("is_ptz_button_active", controller.canUsePtz())
		logEvent("player_load_on_start", extras)
	}

	/**
	 * Shared fields go in after the caller's, so a caller's play_mode is overwritten with the
	 * current stream key.
	 */
	private fun logEvent(name: String, extras: Bundle) {
		val controller = controllerRef.get() ?: return
		val archiveRecording = when {
			controller.canArchive() && controller.getCamera().hasLocalArchive -> "local"
			controller.canArchive() && controller.getCamera().isRemoteArchiveActive -> "remote"
			else                                                                       -> "none"
		}
		val orientationStr = when (controller.resources.configuration.orientation) {
			Configuration.ORIENTATION_PORTRAIT  -> "portrait"
			Configuration.ORIENTATION_LANDSCAPE -> "landscape"
			else                                -> "undefined"
		}
		// Online wins over imitating offline; neither means offline.
		extras.putString(
				"camera_online_status", when {
			controller.getCamera().isOnline -> "online"
			controller.getCamera().isImitatingOffline -> "imitates_offline"
			else -> "offline"
		}
		)
		extras.putString("camera_tariff_id", controller.getCamera().tariff?.id)
		extras.putString("play_mode", controller.getStreamKey())
		extras.putString("archive_recording", archiveRecording)
		extras.putString("orientation_info", orientationStr)
		extras.putString("player_context_id", playerContextId)
		analytics.logEvent(name, extras)
	}

	/**
	 * The fill block runs before logEvent checks the controller, so its side effects, such as
	 * storing a pending screenshot or the settings time, happen even when the event is dropped.
	 */
	private fun logEventWithExtras(name: String, fill: (Bundle) -> Unit) {
		val extras = Bundle()
		fill(extras)
		logEvent(name, extras)
	}

	// Counter events are logged under the counter's transitions name.
	private fun logCounter(counter: EventCounter) {
		logEventWithExtras(counter.transitionsName) {
			counter.writeCountTo(it)
		}
	}

	fun logAppMinimizedScreenshot() {
		// The pending entry is cleared after the call even if logEvent drops the event, so each
		// screenshot reports at most once.
		val info = pendingScreenshot ?: return
		val extras = Bundle()
		// Rounded to whole seconds, e.g. 2,600 ms gives 3.
		extras.putDualInt(
				"elapsed_seconds",
				((System.currentTimeMillis() - info.nativeScreenshotTimestamp) / 1_000f).roundToInt()
		)
		extras.putString("method", info.method)
		logEvent("screenshot_app_minimized", extras)
		pendingScreenshot = null
	}

	fun logPlayerLoad() {
		if (!canLogPlayerLoad) return
		canLogPlayerLoad = false
		val controller = controllerRef.get() ?: return
		val extras = Bundle()
		// The count returned is the value before incrementing, so 0 marks this instance's first
		// load, which adds player_load_on_start before player_load.
		val archiveLiveCount = archiveLiveEvents.writeCountTo(extras)
		if (archiveLiveCount == 0) {
			logPlayerLoadOnStart(controller)
		}
		logEvent("player_load", extras)
		// Example: settings opened 5,400 ms ago gives delta 5,400, under 8,000, so time 5 is sent;
		// resetting to 0 lets only one load report it.
		val delta = System.currentTimeMillis() - settingsOpenedAt
		if (delta < 8_000) {
			logEventWithExtras("after_settings_returned") {
				it.putDualInt("time", (delta / 1_000f).roundToInt())
			}
		}
		settingsOpenedAt = 0L
	}

	private var pendingScreenshot: ScreenShotInfo? = null

	fun logScreenshot(method: String) {
		logEventWithExtras("player_screenshot") {
			it.putString("method", method)
			pendingScreenshot = ScreenShotInfo(System.currentTimeMillis(), method)
		}
	}

	fun logPtzOpened() {
		val controller = controllerRef.get() ?: return
		ptzFlingEvent = EventCounter("ptz_fling", true)
		ptzUiTapEvent = EventCounter("ptz_ui_tap", true)
		logEventWithExtras("ptz_opened") {
			it.putString("play_mode", controller.getStreamKey())
		}
	}

	fun logPtzUiTap(command: String) {
		logEventWithExtras("ptz_ui_tap") {
			it.putString("command", command)
			ptzUiTapEvent?.writeCountTo(it)
		}
	}

	fun logTimelineArchiveSelected(zoom: Double, localTime: Date) {
		// The event is named by the counter's plain name, while its count goes under the
		// transitions name key.
		logEventWithExtras(timelineArchiveSelected.name) {
			timelineArchiveSelected.writeCountTo(it)
			// Zoom 2.5 is sent as 3 and as the float 2.5.
			it.putDualInt("timeline_zoom", Math.round(zoom).toInt())
			it.putFloat("timeline_zoom_f", zoom.toFloat())
			it.putString("timeline_hour", hourFormat.format(localTime))
		}
	}

	fun logTimelineZoomMethod(method: String) {
		logEventWithExtras(timelineZoom.name) {
			timelineZoom.writeCountTo(it)
			it.putString("method", method)
		}
	}

	fun logScreenView(screenName: String) {
		// The controller only gates this call; the event skips logEvent's shared fields.
		controllerRef.get() ?: return
		analytics.logEvent("screen_view") {
			param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
			param(FirebaseAnalytics.Param.SCREEN_CLASS, "plr")
		}
	}

	fun logArchiveSpeedReset() {
		val extras = Bundle()
		logEvent("archive_speed_reset_adc", extras)
	}

	fun logCameraSettingsItem(item: String) {
		logEventWithExtras(cameraSettingsItemClicked.name) {
			it.putString("item", item)
		}
	}

	fun resetPlayerLoadState() {
		canLogPlayerLoad = true
	}

	fun logOrientationChanged(portrait: Boolean, bySensor: Boolean) {
		logEventWithExtras("orientation_changed") {
			orientationEvents.writeCountTo(it)
			it.putString("orientation", if (portrait) "portrait" else "landscape")
			it.putString("sensor", if (bySensor) "sensor" else "button")
		}
	}

	fun logPlayerZoomed() {
		logCounter(playerZoomed)
	}

	fun logPlayerPaused() {
		logCounter(playerPaused)
	}

	fun logPttCompleted(messageLength: Int) {
		logEventWithExtras("ptt_completed") {
			it.putDualInt("message_length", messageLength)
		}
	}

	fun logPtt() {
		logCounter(pttEvents)
	}

	/**
	 * Logs nothing before logPtzOpened creates the counter.
	 */
	fun logPtzFling() = ptzFlingEvent?.let { logCounter(it) }

	fun logTimelineArchiveToLive() {
		logCounter(timelineArchiveToLive)
	}

	fun logCalendarDayChanged(deltaDayIndex: Int) {
		logEventWithExtras("calendar_day_changed") {
			// Example: -3 sends -3 and absolute 3.
			it.putDualInt("delta_day_index", deltaDayIndex)
			it.putDualInt("delta_day_index_absolute", abs(deltaDayIndex))
		}
	}

	fun logCalendarMonthChanged(forward: Boolean, bySwipe: Boolean) {
		logEventWithExtras(calendarMonthChanged.name) {
			calendarMonthChanged.writeCountTo(it)
			it.putString("direction", if (forward) "next" else "prev")
			it.putString("method", if (bySwipe) "swipe" else "button")
		}
	}

	fun logCalendarOpened() {
		logCounter(calendarOpened)
	}

	fun logPlayerEvents() {
		logCounter(playerEvents)
	}

	fun logCameraSettingsOpened() {
		logEventWithExtras(cameraSettingsOpened.name) {
			cameraSettingsOpened.writeCountTo(it)
			// Starts the window logPlayerLoad checks for after_settings_returned.
			settingsOpenedAt = System.currentTimeMillis()
		}
	}

	fun logLandDoubleTap() {
		logCounter(landDoubleTap)
	}

	fun logLandFling() {
		logCounter(landFling)
	}

	fun logLandSideTap() {
		logCounter(landSideTap)
	}

	fun logLandTopPanelExpanded() {
		logCounter(landTopPanelExpanded)
	}

	fun logTimelineDateTap() {
		logCounter(timelineDateTap)
	}

	fun logTimelineDayChanged() {
		logCounter(timelineDayChanged)
	}
}
