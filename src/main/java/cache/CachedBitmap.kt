package cache

import android.graphics.Bitmap

/** A preview image with the time (ms since epoch) it was taken from the network. */
class CachedBitmap(val bitmap: Bitmap, val timestamp: Long) {
    fun hasBitmap(): Boolean = isNotRecycled()

    fun isNotRecycled(): Boolean = !bitmap.isRecycled

    /** Milliseconds since the picture was taken. */
    fun getAge(): Long = System.currentTimeMillis() - timestamp
}
