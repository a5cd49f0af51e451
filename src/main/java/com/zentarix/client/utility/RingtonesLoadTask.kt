/*
 * Stores the list of Uri and string pairs from the finished task in the shared holder as a
 * NotificationSounds value.
 */
package com.zentarix.client.utility

import android.content.Context
import android.net.Uri
import holders.CloudInfoHolder
import ringtones.ContextTask
import sounds.NotificationSounds

class RingtonesLoadTask(private val applicationContext: Context, private val ringtonesProviderHolder: CloudInfoHolder<NotificationSounds>)
    : ContextTask<Void, Void, List<android.util.Pair<Uri, String>>>(applicationContext) {

    /**
     * Each completion replaces the holder's value with a new NotificationSounds built from the
     * result.
     */
    override fun onPostExecute(result: List<android.util.Pair<Uri, String>>) {
        ringtonesProviderHolder.value = NotificationSounds(result)
    }
}
