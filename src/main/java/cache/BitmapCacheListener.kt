package cache

/** Answer of a PreviewCache lookup. Implement onLoaded or onFound (the same call under two names). */
interface BitmapCacheListener {
    fun onNotFound(tag: String)

    fun onLoaded(tag: String, entity: CachedBitmap) = onFound(tag, entity)

    fun onFound(key: String, entry: CachedBitmap) {}
}
