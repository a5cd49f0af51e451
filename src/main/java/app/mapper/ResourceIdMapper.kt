/*
 * Turns a numeric resource id into an android.resource uri for the current app's package, but only
 * when the app's resources know an entry for that id; otherwise the result is null.
 */
package app.mapper

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

/**
 * A [Mapper] that converts resource IDs ([Int]) to resource [Uri]s.
 */
class ResourceIdMapper : Mapper<Any, Uri?> {

    override fun map(data: Any, options: Options): Uri? {
        // Any Number input is narrowed with toInt before lookup.
        return resourceIdToUri((data as Number).toInt(), options)
    }

    fun resourceIdToUri(data: Int, options: Options): Uri? {
        if (!hasResourceEntry(data, options.context)) return null
        return "android.resource://${options.context.packageName}/$data".toUri()
    }

    private fun hasResourceEntry(data: Int, context: Context): Boolean {
        return try {
            // An unknown id throws NotFoundException, which becomes false.
            context.resources.getResourceEntryName(data) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
