/*
 * Holds the size, frame count and animation delay for event sprite previews, with the Gson JSON
 * field names given by the annotations, plus a default computed from the screen.
 */
package app.preview

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import kotlin.math.max

data class EventPreviewParams(
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int,
        @SerializedName("animationDelay") val animationDelay: Int,
        @SerializedName("qty") val qty: Int
) {
    companion object {

        private var cachedDefault: EventPreviewParams? = null

        /**
         * The height is a third of the larger screen side, capped at 360, or 360 when the display
         * size is unknown. For example, 1080x1920 gives 640, capped to 360, and 480x800 gives 266.
         * While cachedDefault is null, each call computes a new value.
         */
        fun resolveDefault(context: Context): EventPreviewParams {
            return if (cachedDefault == null) {
                var height: Int
                val point = Point()
                val wm = ContextCompat.getSystemService(context, WindowManager::class.java)
                wm?.defaultDisplay?.getSize(point)

                // A third of the larger screen side, at most 360
                val size = max(point.x, point.y) / 3
                height = 360.coerceAtMost(if (size <= 0) 360 else size)

                EventPreviewParams(width = -1, height = height, animationDelay = 150, qty = 10)
            } else {
                cachedDefault!!
            }
        }
    }
}
