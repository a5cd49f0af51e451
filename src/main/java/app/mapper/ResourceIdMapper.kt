package app.mapper

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import c3.l_2

/**
 * A [Mapper] that converts resource IDs ([Int]) to resource [Uri]s.
 */
class ResourceIdMapper : Mapper<Any, Uri?> {

    override fun map(data: Any, options: l_2): Uri? {
        // Throws ClassCastException for non-numbers; fractional values are truncated by toInt.
        return resourceIdToUri((data as Number).toInt(), options)
    }

    fun resourceIdToUri(data: Int, options: l_2): Uri? {
        // Ids with no resource entry give null instead of a uri.
        if (!hasResourceEntry(data, options.g())) return null
        return "android.resource://${options.g().packageName}/$data".toUri()
    }

    private fun hasResourceEntry(data: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(data) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
