/*
 * Rewrites an android.resource uri that names a resource by type and name into one that names it
 * by numeric id, using the resources of the package given as the uri authority. Any other uri
 * gives null.
 */
package app.mapper

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

/**
 * A [Mapper] that converts [Uri]s with a 'android.resource' scheme to resource ID [Uri]s.
 */
class ResourceUriMapper : Mapper<Uri, Uri?> {

    override fun map(data: Uri, options: Options): Uri? {
        if (!isResourceUri(data)) return null
        val packageName = data.authority.orEmpty()
        val resources = options.context.packageManager.getResourcesForApplication(packageName)
        // The two path segments are type then name: /drawable/icon looks up name icon of type
        // drawable.
        val resourceId = resources.getIdentifier(
            /* name = */ data.pathSegments[1],
            /* defType = */ data.pathSegments[0],
            /* defPackage = */ packageName
        )
        // getIdentifier returns 0 when nothing matches, so an unknown name throws
        // IllegalStateException here.
        check(resourceId != 0) { "Invalid android.resource URI: $data" }
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$resourceId".toUri()
    }

    private fun isResourceUri(data: Uri): Boolean {
        return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
            !data.authority.isNullOrBlank() && data.pathSegments.size == 2
    }
}
