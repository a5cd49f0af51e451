/*
 * Reads tutorial pages from an array resource named tutorial_screens, found by name at runtime.
 * The whole list is built once, when the loader is constructed.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context

internal class TutorialScreensLoader(context: Context) {
    /**
     * getIdentifier returns 0 when no such resource exists, and screens then becomes an empty
     * list.
     */
    private val screensArrayId = context.resources.getIdentifier(
        "tutorial_screens",
        "array",
        context.applicationContext.packageName,
    )

    @SuppressLint("ResourceType")
    val screens: List<TutorialScreen> = if (screensArrayId != 0) {
        ArrayList<TutorialScreen>().apply {
            val screensArray = context.resources.obtainTypedArray(screensArrayId)

            // Each entry is the id of a nested typed array whose items 0, 1 and 2 are the image,
            // header and message ids. A missing item reads as 0. Every TypedArray is recycled
            // after it is read.
            repeat(screensArray.length()) { idx ->
                val screenArray = context.resources.obtainTypedArray(screensArray.getResourceId(idx, 0))
                add(
                    TutorialScreen(
                        screenArray.getResourceId(0, 0),
                        screenArray.getResourceId(1, 0),
                        screenArray.getResourceId(2, 0),
                    )
                )
                screenArray.recycle()
            }

            screensArray.recycle()
        }
    } else {
        emptyList()
    }
}
