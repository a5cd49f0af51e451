package app.mapper

import android.content.ContentResolver
import android.net.Uri
import c3.l_2
import coil.util.i_2
import java.io.File

/**
 * A [Mapper] that converts [Uri]s with a 'file' scheme to [File]s.
 */
class FileUriMapper : Mapper<Uri, File?> {

    override fun map(data: Uri, options: l_2): File? {
        // Uris that fail the check map to null rather than throwing.
        if (!isFileUri(data)) return null
        // Drop the scheme so that only the path is left for the file.
        return (if (data.scheme != null) data.buildUpon().scheme(null).build() else data)
            .toString()
            .let { File(it) }
    }

    private fun isFileUri(data: Uri): Boolean {
        // Only absolute paths with no scheme or a 'file' scheme pass; file:a.png has no path and
        // fails.
        return !i_2.q(data) &&
            (data.scheme == null || data.scheme == ContentResolver.SCHEME_FILE) &&
            data.path.orEmpty().startsWith('/') && i_2.h(data) != null
    }
}
