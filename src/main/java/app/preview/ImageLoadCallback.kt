package app.preview

import cache.CachedBitmap

/**
 * Hears how a camera preview or event picture loads: where from ([PreviewSource]), and the
 * bitmap or the failure. Only [onLoaded] must be implemented; the loaders call [onStarted] and
 * [onFailed], which some listeners implement under the names [onLoadStarted] and [onLoadFailed]. Callers call
 * [onStarted] and [onFailed], so the listener hears it under either name.
 */
interface ImageLoadCallback {

    /** Where a picture came from: the bitmap cache or the network. */
    enum class PreviewSource {
        CACHE,
        NETWORK,
    }

    fun onLoaded(bitmap: CachedBitmap, cameraTag: String, from: PreviewSource)

    fun onFailed(from: PreviewSource, cameraTag: String) = onLoadFailed(from, cameraTag)

    fun onStarted(from: PreviewSource, cameraTag: String) = onLoadStarted(from, cameraTag)

    fun onLoadFailed(from: PreviewSource, cameraTag: String) {}

    fun onLoadStarted(from: PreviewSource, cameraTag: String) {}

    /** A placeholder is shown instead of a picture (e.g. the camera is offline). */
    fun onPlaceholder(from: PreviewSource, cameraTag: String) {}

    /** Loading is tried again. */
    fun onRetry(from: PreviewSource, cameraTag: String) {}
}
