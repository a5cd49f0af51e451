package app.mapper

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import java.io.File

/**
 * A [Mapper] that converts [Uri]s with a 'file' scheme to [File]s.
 */
class FileUriMapper : Mapper<Uri, File?> {

    override fun map(data: Uri, options: Options): File? {
        // Uris that fail the check map to null rather than throwing.
        if (!isFileUri(data)) return null
        // A file uri gives its decoded path; a uri with no scheme is taken as a literal path.
        return (if (data.scheme != null) data.path.orEmpty() else data.toString())
            .let { File(it) }
    }

    private fun isFileUri(data: Uri): Boolean {
        // Only absolute paths with no scheme or a 'file' scheme pass; file:a.png has no path and
        // fails.
        return !isAssetUri(data) &&
            (data.scheme == null || data.scheme == ContentResolver.SCHEME_FILE) &&
            data.path.orEmpty().startsWith('/') && data.pathSegments.firstOrNull() != null
    }

    /** A file uri under /android_asset/ names an asset, not a file. */
    private fun isAssetUri(data: Uri): Boolean =
        data.scheme == ContentResolver.SCHEME_FILE && data.pathSegments.firstOrNull() == "android_asset"

}
