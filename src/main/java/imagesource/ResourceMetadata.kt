/*
 * Metadata for a coil image source that names a package, a resource id and a density.
 */
package imagesource

import coil.decode.ImageSource

class ResourceMetadata(
    private val packageName: String,
    private val resId: Int,
    val density: Int,
) : ImageSource.Metadata() {
}
