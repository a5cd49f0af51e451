package statistics

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts the bitmaps the event previews create (static previews, sprite sheets and their frames)
 * and the bytes they take.
 */
class BitmapStatistic {
    val staticCount = AtomicInteger()
    val animationCount = AtomicInteger()
    val frameCount = AtomicInteger()
    val totalBytes = AtomicLong()

    fun recordStatic(bitmap: Bitmap?) = record(staticCount, bitmap)

    fun recordAnimation(bitmap: Bitmap?) = record(animationCount, bitmap)

    fun onBitmapCreated(bitmap: Bitmap) = record(frameCount, bitmap)

    // A load that gave no bitmap created none, so it is not counted.
    private fun record(counter: AtomicInteger, bitmap: Bitmap?) {
        bitmap ?: return
        counter.incrementAndGet()
        totalBytes.addAndGet(bitmap.byteCount.toLong())
    }
}
