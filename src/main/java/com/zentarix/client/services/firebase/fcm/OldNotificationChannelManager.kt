/*
 * Registers the app's Android notification channels on API 26 and later. initialize first checks
 * that the event-type map and the channel-settings map agree, then refreshChannels creates, on an
 * IO coroutine, every channel from the settings that does not exist yet. A channel's id is its
 * resolved name string, and its description string becomes the visible name. Custom sounds from
 * NotificationSounds are attached only until the migration cache records that sounds were
 * migrated. After that loop, the two default channels are created as well.
 */
package com.zentarix.client.services.firebase.fcm

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.zentarix.client.R
import com.zentarix.client.model.cache.application.MigrationCacheCache
import com.zentarix.client.utility.kt.launchInScope
import sounds.NotificationSounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import java.util.TreeMap

@TargetApi(Build.VERSION_CODES.O)
class OldNotificationChannelManager {

    companion object {
        fun initialize(context: Context) {
            // Notification channels exist only from API 26, so older versions skip validation and
            // creation entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            // Validation runs before any channel work, so a mismatch between the two maps throws
            // straight out of initialize.
            validateChannelMappings()
            OldNotificationChannelManager().apply {
                refreshChannels(context)
            }
        }

        /**
         * Returns a string resource id, not a channel id string, so callers must resolve it with
         * getString; an unmapped type such as 7 falls back to the wifi credentials channel.
         */
        fun getChannelIdForType(type: Int): Int {
            return channelNamesByType[type] ?: R.string.channel_wifi_credentials
        }

        private fun validateChannelMappings() {
            // The equal-size check plus the per-entry lookup below together ensure that every
            // event type's channel name has a settings entry.
            if (channelSettings.size != channelNamesByType.size) {
                throw IllegalStateException("Notification channels count is different")
            }
            channelNamesByType.forEach { (eventType: Int, channelId: Int) ->
                ChannelValidator.validateChannel(eventType, channelId)
            }
        }

        /**
         * Maps event type to channel-name string resource; each of its 16 names must also be a key
         * of channelSettings.
         */
        private val channelNamesByType = SortedChannelMap()

        // Channel name -> (channel description, sound type)
        private val channelSettings = hashMapOf(
            R.string.channel_motion_by_camera to (R.string.channel_desc_motion_by_camera to 1),
            R.string.channel_object_by_camera to (R.string.channel_desc_object_by_camera to 2),
            R.string.channel_event_by_camera to (R.string.channel_desc_event_by_camera to 0),
            R.string.channel_noise_by_camera to (R.string.channel_desc_noise_by_camera to 3),
            R.string.channel_other_by_camera to (R.string.channel_desc_other_by_camera to 4),
            R.string.channel_pro_device_online to (R.string.channel_desc_pro_device_online to 13),
            R.string.channel_pro_device_offline to (R.string.channel_desc_pro_device_offline to 15),
            R.string.channel_pro_object_tracking to (R.string.channel_desc_pro_object_tracking to 16),
            R.string.channel_pro_rule to (R.string.channel_desc_pro_rule to 14),
            R.string.channel_pro_scheme_online to (R.string.channel_desc_pro_scheme_online to 17),
            R.string.channel_pro_system to (R.string.channel_desc_pro_system to 18),
            R.string.channel_pro_user_joined to (R.string.channel_desc_pro_user_joined to 19),
            R.string.channel_pro_user_kicked to (R.string.channel_desc_pro_user_kicked to 20),
            R.string.channel_pro_user_left to (R.string.channel_desc_pro_user_left to 21),
            R.string.channel_pro_user_permissions to (R.string.channel_desc_pro_user_permissions to 22),
            R.string.channel_wifi_credentials to (R.string.channel_desc_wifi_credentials to -1)
        )
    }

    // Event type -> channel name; type -1 is sorted last
    private class SortedChannelMap : TreeMap<Int, Int>(Comparator<Int> { left, right ->
        when {
            // -1 compares greater than every other key, so with keys 22 and -1 iteration yields 22
            // before -1.
            left == -1 && right != -1 -> 1
            right == -1 && left != -1 -> -1
            else -> when {
                // All other keys keep ordinary ascending integer order.
                left < right -> -1
                left == right -> 0
                else -> 1
            }
        }
    }) {
        // Insertion order is irrelevant; the comparator keeps iteration as 0 to 4, 13 to 22, then
        // -1.
        init {
            put(1, R.string.channel_motion_by_camera)
            put(2, R.string.channel_object_by_camera)
            put(3, R.string.channel_noise_by_camera)
            put(0, R.string.channel_event_by_camera)
            put(4, R.string.channel_other_by_camera)
            put(13, R.string.channel_pro_device_online)
            put(15, R.string.channel_pro_device_offline)
            put(16, R.string.channel_pro_object_tracking)
            put(14, R.string.channel_pro_rule)
            put(17, R.string.channel_pro_scheme_online)
            put(18, R.string.channel_pro_system)
            put(19, R.string.channel_pro_user_joined)
            put(20, R.string.channel_pro_user_kicked)
            put(21, R.string.channel_pro_user_left)
            put(22, R.string.channel_pro_user_permissions)
            put(-1, R.string.channel_wifi_credentials)
        }
    }

    private object ChannelValidator {
        fun validateChannel(eventType: Int, channelId: Int) {
            // A channel name with no settings entry makes initialize fail instead of leaving that
            // event type without a channel.
            channelSettings[channelId]
                ?: throw IllegalStateException("Notification channels is different: channel for Event Type = $eventType not found")
        }
    }

    /**
     * The low-importance default channel is silent, while the channel under default_channel_id
     * uses high importance with the default ringtone.
     */
    private fun createDefaultChannels(context: Context, notificationManager: NotificationManager) {
        createChannel(
            context,
            notificationManager,
            R.string.default_channel_name,
            R.string.default_channel_name_desc,
            NotificationManager.IMPORTANCE_LOW
        )

        // The channel under the old default id is removed on every refresh, so notifications
        // posted to it no longer have a channel.
        notificationManager.deleteNotificationChannel(context.getString(R.string.default_channel_id_old))

        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // The id comes from default_channel_id and the visible name from
        // vchat_channel_description.
        NotificationChannel(
            context.getString(R.string.default_channel_id),
            context.getString(R.string.vchat_channel_description),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            enableVibration(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), audioAttributes)
        }.let {
            notificationManager.createNotificationChannel(it)
        }
    }

    /**
     * The resolved nameResId string becomes the channel id and descResId the visible name; lights
     * are on, but vibration and sound are off.
     */
    private fun createChannel(
        context: Context, notificationManager: NotificationManager, nameResId: Int,
        descResId: Int, importance: Int
    ) {
        NotificationChannel(
            context.getString(nameResId),
            context.getString(descResId),
            importance
        ).apply {
            enableLights(true)
            enableVibration(false)
            setSound(null, null)
        }.let { channel ->
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun refreshChannels(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val appContext = context.applicationContext
        val migrationCacheCache = MigrationCacheCache(context = appContext)
        // Read once before the coroutine starts, so the whole loop uses a single decision about
        // sounds.
        val soundsMigrated = migrationCacheCache.isSoundsMigrated()

        // The attributes are built only while sounds still need applying; otherwise they stay null
        // and are never used.
        var soundAttributes: AudioAttributes? = null
        if (!soundsMigrated) {
            soundAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build()
        }

        // The work runs in GlobalScope on the IO dispatcher, so initialize returns before any
        // channel exists.
        GlobalScope.launchInScope(Dispatchers.IO) {
            channelSettings.forEach { (name, descAndImp) ->
                val notificationChannel =
                    notificationManager.getNotificationChannel(context.getString(name))
                // Only missing channels are created; an existing channel keeps its current
                // settings, including its sound.
                if (notificationChannel == null) {
                    // create channel
                    NotificationChannel(
                        context.getString(name),
                        context.getString(descAndImp.first),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        enableLights(true)
                        enableVibration(true)
                        // The second element of each settings pair selects the sound, for example
                        // 16 for object tracking or -1 for wifi credentials; a null URI leaves the
                        // channel's default sound.
                        if (!soundsMigrated) {
                            val uriString: String? =
                                NotificationSounds.getSoundUri(context, descAndImp.second)
                            if (uriString != null) {
                                setSound(Uri.parse(uriString), soundAttributes)
                            }
                        }
                    }.let { channel ->
                        notificationManager.createNotificationChannel(channel)
                    }
                }
            }
            // The flag is set even when every channel already existed, so channels created on
            // later runs get no custom sound.
            migrationCacheCache.markSoundsMigrated()

            // The default channels are handled after the typed ones and are requested again on
            // every refresh.
            createDefaultChannels(context, notificationManager)
        }
    }
}
