package ringtones

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.util.Pair

/**
 * Loads the device's notification ringtones (uri and title) off the main thread; the subclass
 * takes the list in onPostExecute.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
abstract class ContextTask<Params, Progress, Result>(context: Context) : AsyncTask<Params, Progress, Result>() {
    private val applicationContext: Context = context.applicationContext

    override fun doInBackground(vararg params: Params): Result {
        val sounds = ArrayList<Pair<Uri, String>>()
        try {
            val manager = RingtoneManager(applicationContext)
            manager.setType(RingtoneManager.TYPE_NOTIFICATION)
            manager.cursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                    sounds.add(Pair(manager.getRingtoneUri(cursor.position), title))
                }
            }
        } catch (e: RuntimeException) {
            // no ringtone provider on this device: the list stays empty
        }
        return sounds as Result
    }
}
