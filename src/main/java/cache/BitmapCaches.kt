package cache

import android.content.Context
import org.koin.java.KoinJavaComponent

/** The app's one PreviewCache, for code outside Koin injection. */
object BitmapCaches {
    @JvmStatic
    fun getCache(context: Context): PreviewCache = KoinJavaComponent.get(PreviewCache::class.java)
}
