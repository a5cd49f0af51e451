/*
 * Sends a result's drawable straight to the target's matching callback, with no load parameters.
 * Its factory is the default that ResultHandler exposes.
 */
package app.imageloader

import imageresult.ActivityScopeKt
import imageresult.CameraCommand
import imageresult.ImageResult

class ResultDispatcher(private val target: DrawableTarget, private val result: ActivityScopeKt) : ResultHandler {

    override fun dispatch() {
        // Results of any other type are ignored.
        when (result) {
            is ImageResult -> target.onImageResult(result.drawable)
            is CameraCommand -> target.onCameraCommand(result.drawable)
        }
    }

    class ResultDispatcherFactory : ResultHandler.ResultHandlerFactory {
        override fun create(target: DrawableTarget, result: ActivityScopeKt): ResultHandler {
            return ResultDispatcher(target, result)
        }

        /**
         * All factory instances are equal and share one hash, since they hold no state.
         */
        override fun equals(other: Any?): Boolean = other is ResultDispatcherFactory

        override fun hashCode(): Int = ResultDispatcherFactory::class.java.hashCode()
    }

}
