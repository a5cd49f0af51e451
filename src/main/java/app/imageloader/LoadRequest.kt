/*
 * Packs the target's drawable and a result into ImageLoadParams, then hands them to the target
 * callback that matches the result type.
 */
package app.imageloader

import imagedrawable.ImageLoadParams
import imageresult.ActivityScopeKt
import imageresult.CameraCommand
import imageresult.ImageResult

class LoadRequest : ResultHandler {

    private lateinit var target: DrawableTarget
    private lateinit var result: ActivityScopeKt
    var sampleSize: Int = 0
        private set
    var cacheable: Boolean = false
        private set

    override fun dispatch() {
        // Target and result must be initialised before this runs. The fifth argument is true
        // unless the result is a cached ImageResult, so camera commands always pass true.
        val imageLoadParams = ImageLoadParams(
            target.drawable,
            result.drawable,
            result.request.scale,
            sampleSize,
            !(result is ImageResult && (result as ImageResult).isCached),
            cacheable
        )

        when (result) {
            is ImageResult -> target.onImageResult(imageLoadParams)
            is CameraCommand -> target.onCameraCommand(imageLoadParams)
        }
    }

}
