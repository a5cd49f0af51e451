/*
 * Turns numeric camera event types into user-facing text and decides whether an event should be
 * held back for a given camera. Strings come from an injected ResourceStringProvider, temperatures
 * from an injected TemperatureScale, and camera state from an injected CamerasProvider, all
 * resolved through Koin. buildEventMessage picks a pair of resources for each event type, using
 * the plain form when singleCamera is true and a form formatted with the camera name otherwise.
 * shouldSuppressEvent reads the camera's current LiveData value and suppresses the event when a
 * cloud or local archive is active, except for a fixed set of types.
 */
package com.zentarix.client.utility

import com.zentarix.client.R
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.EventClipsChecker.fromHtml
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.isLocalArchiveActive
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ui.common.ResourceStringProvider

/**
 * Helper for event message building and suppression rules.
 */
class CameraEventMessages : KoinComponent {

    /**
     * Resolved lazily by Koin's inject, so a missing definition fails on first access rather than
     * at construction.
     */
    private val cameraViewModel: CamerasProvider by inject()
    private val stringResources: ResourceStringProvider by inject()
    private val temperatureScale: TemperatureScale by inject()


    /**
     * Build event message for a camera event.
     *
     * @param eventType The event type ID
     * @param cameraName The camera name
     * @param singleCamera Whether the message is built without the camera name
     * @param eventValue Optional value for events like temperature (ID 4, 13)
     * @return The formatted event message or null
     */
    fun buildEventMessage(
        eventType: Int,
        cameraName: String = "",
        singleCamera: Boolean = true,
        eventValue: Any? = null
    ): CharSequence? {
        // Single camera: plain text; otherwise the other text formatted with the camera name
        val formName: (singleResId: Int, multiResId: Int) -> CharSequence = { singleResId, multiResId ->
            if (singleCamera) {
                // Used when singleCamera is true, so cameraName is ignored here.
                stringResources.getText(singleResId)
            } else {
                stringResources.getFormattedText(multiResId, cameraName)
            }
        }

        // Types without a branch, such as 5 and 14 to 16, fall through to else and yield null, so
        // callers must handle a missing message.
        return when (eventType) {
            0 -> {
                formName(R.string.event_change_scene, R.string.event_change_scene_with_camera)
            }

            1 -> {
                formName(R.string.event_online, R.string.event_online_with_camera)
            }

            2 -> {
                formName(R.string.event_offline, R.string.event_offline_with_camera)
            }

            3 -> {
                formName(R.string.event_sound_detected, R.string.event_sound_detected_with_camera)
            }

            4 -> {
                // Absent or non-numeric values become 0f instead of failing; for example,
                // eventValue 21.5 or "21.5" both parse to 21.5f, while null or "n/a" gives 0f.
                val temperature = eventValue?.toString()?.toFloatOrNull() ?: 0f
                val temperatureString = temperatureScale.getTemperatureString(temperature)
                if (singleCamera) {
                    stringResources.getFormattedText(R.string.event_temp, temperatureString)
                } else {
                    // The multi form receives the temperature first and the camera name second.
                    stringResources.getFormattedText(
                        R.string.event_temp_with_camera,
                        temperatureString,
                        cameraName
                    )
                }
            }

            6 -> {
                formName(R.string.event_person_detected, R.string.event_person_detected_with_camera)
            }

            7 -> {
                formName(R.string.event_line_crossed, R.string.event_line_crossed_with_camera)
            }

            8 -> {
                formName(R.string.event_face_detected, R.string.event_face_detected_with_camera)
            }

            9 -> {
                formName(R.string.event_info_status, R.string.event_info_status_with_camera)
            }

            10 -> {
                formName(R.string.event_sensor_active, R.string.event_sensor_active_with_camera)
            }

            // Alarm types 11 and 12 ignore both singleCamera and cameraName and always return the
            // same text.
            11 -> {
                stringResources.getText(R.string.alarm_sound)
            }

            12 -> {
                stringResources.getText(R.string.alarm_smoke_detected)
            }

            // Parses eventValue the same way as type 4, falling back to 0f.
            13 -> {
                val temperatureString =
                    temperatureScale.getTemperatureString(
                        eventValue?.toString()?.toFloatOrNull() ?: 0f
                    )
                val formatString = if (singleCamera) {
                    stringResources.getFormattedText(
                        R.string.push_notification_text_temperature_higher,
                        temperatureString
                    )
                } else {
                    stringResources.getFormattedText(
                        R.string
                            .notification_camera_not_reached_temperature,
                        temperatureString,
                        cameraName
                    )
                }
                // This is the only branch whose formatted text passes through fromHtml before it
                // is returned.
                fromHtml(formatString)
            }

            17 -> {
                // Types 17 to 21 pass cameraName to both the single and the multi resource, so the
                // name is supplied even when singleCamera is true.
                stringResources.getFormattedText(
                    if (singleCamera) R.string.z_plugin_2_detected else R.string.z_plugin_2_detected_with_camera,
                    cameraName
                )
            }

            18 -> {
                stringResources.getFormattedText(
                    if (singleCamera) R.string.z_plugin_3_detected else R.string.z_plugin_3_detected_with_camera,
                    cameraName
                )
            }

            19 -> {
                stringResources.getFormattedText(
                    if (singleCamera) R.string.z_plugin_4_detected else R.string.z_plugin_4_detected_with_camera,
                    cameraName
                )
            }

            20 -> {
                stringResources.getFormattedText(
                    if (singleCamera) R.string.z_plugin_5_detected else R.string.z_plugin_5_detected_with_camera,
                    cameraName
                )
            }

            21 -> {
                stringResources.getFormattedText(
                    if (singleCamera) R.string.z_plugin_6_detected else R.string.z_plugin_6_detected_with_camera,
                    cameraName
                )
            }

            else -> null
        }
    }

    /**
     * Check if an event should be suppressed for a camera.
     *
     * Events are suppressed when a camera has active cloud or local archive.
     *
     * Events 1, 2 and 4 are never suppressed.
     *
     * @param cameraId The camera ID
     * @param eventType The event type ID
     * @return true if the event should be suppressed
     */
    fun shouldSuppressEvent(cameraId: String, eventType: Int): Boolean {
        // Never suppress these events
        if (eventType in listOf(1, 2, 4)) {
            // These types are checked before any camera lookup, so they stay visible even for an
            // unknown camera.
            return false
        }

        // Check if camera has active archive
        val cameraLiveData = cameraViewModel.getCameraAsLiveData(cameraId)
        // If the LiveData holds no value yet, the event is shown rather than suppressed.
        val camera = cameraLiveData.liveData.value ?: return false

        // Only a flag equal to true suppresses, so false or null leaves the event visible.
        if (camera.isCloudArchiveActive == true ||
            camera.isLocalArchiveActive == true
        ) {
            return true
        }

        return false
    }

    fun buildEventMessageForCamera(
        eventType: Int,
        cameraName: String,
        singleCamera: Boolean
    ): CharSequence? {
        // Forwards with eventValue left null, so types 4 and 13 on this path always format 0f.
        return buildEventMessage(eventType, cameraName, singleCamera)
    }
}  // class CameraEventMessages
