package cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File
import java.io.FileOutputStream

/**
 * Camera and event preview images by tag: kept in memory (an LRU cache of an eighth of the heap)
 * and, for tags stored persistently, also as JPEG files in the app's cache folder. An entry older
 * than EXPIRY_MILLIS is expired; lookups that do not allow expired entries skip it.
 */
open class PreviewCache(context: Context) {
    private val folder = File(context.applicationContext.cacheDir, "previews")

    private val memory = object : LruCache<String, CachedBitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: CachedBitmap): Int = value.bitmap.byteCount
    }

    private fun fileOf(tag: String) = File(folder, tag.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".jpg")

    /** The entry for the tag, from memory or else from disk; null when there is none. */
    fun getEntry(tag: String): CachedBitmap? {
        memory.get(tag)?.let { return it }
        val file = fileOf(tag)
        if (!file.isFile) return null
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        return CachedBitmap(bitmap, file.lastModified()).also { memory.put(tag, it) }
    }

    fun get(tag: String, allowExpired: Boolean, listener: BitmapCacheListener) {
        val entry = getEntry(tag)
        if (entry == null || (!allowExpired && isExpired(entry))) {
            listener.onNotFound(tag)
        } else {
            listener.onLoaded(tag, entry)
        }
    }

    fun getBitmap(tag: String): Bitmap? = getEntry(tag)?.bitmap

    /** The stored preview; unless forceLoad, an expired one is not returned. */
    fun getPreview(tag: String, forceLoad: Boolean = false): Bitmap? =
        getEntry(tag)?.takeIf { forceLoad || !isExpired(it) }?.bitmap

    fun put(tag: String, bitmap: Bitmap?) = put(tag, false, bitmap)

    /** Stores the bitmap under the tag; persistent entries are also written to disk. */
    fun put(tag: String, persistent: Boolean, bitmap: Bitmap?) {
        if (bitmap == null) return
        val entry = CachedBitmap(bitmap, System.currentTimeMillis())
        memory.put(tag, entry)
        if (persistent) {
            folder.mkdirs()
            FileOutputStream(fileOf(tag)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    fun clear() {
        memory.evictAll()
        folder.listFiles()?.forEach { it.delete() }
    }

    private fun isExpired(entry: CachedBitmap) = System.currentTimeMillis() - entry.timestamp > EXPIRY_MILLIS

    companion object {
        const val EXPIRY_MILLIS = 10 * 60 * 1000L
    }
}
