package sounds

import android.content.Context
import android.net.Uri
import android.util.Pair
import android.util.SparseArray

/**
 * The notification sounds the user can pick (title and uri of each ringtone found on the device)
 * and the sound chosen per event type, kept in shared preferences. Event type -1 is the generic
 * notification sound.
 */
class NotificationSounds(val sounds: List<Pair<Uri, String>>) {

    fun findSound(uri: Uri): Pair<Uri, String>? = sounds.firstOrNull { it.first == uri }

    companion object {
        private const val PREFERENCES = "NotificationSounds"
        private const val KEY_PREFIX = "sound_"

        private fun preferences(context: Context) =
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /** The chosen sound uri of each event type that has one, keyed by event type. */
        @JvmStatic
        fun getEventSounds(context: Context): SparseArray<String> {
            val result = SparseArray<String>()
            preferences(context).all.forEach { (key, value) ->
                val type = key.removePrefix(KEY_PREFIX).toIntOrNull()
                if (key.startsWith(KEY_PREFIX) && type != null && value is String) result.put(type, value)
            }
            return result
        }

        /** Stores the sound for an event type; a null uri goes back to the default sound. */
        @JvmStatic
        fun saveSound(context: Context, uri: String?, eventType: Int) {
            preferences(context).edit().apply {
                if (uri == null) remove(KEY_PREFIX + eventType) else putString(KEY_PREFIX + eventType, uri)
            }.apply()
        }

        /** The sound uri chosen for the event type, or null for the default sound. */
        @JvmStatic
        fun getSoundUri(context: Context, eventType: Int): String? =
            preferences(context).getString(KEY_PREFIX + eventType, null)
    }
}
