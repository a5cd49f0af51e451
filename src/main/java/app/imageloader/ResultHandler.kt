/*
 * A factory builds one handler per target and result, and dispatch delivers the result. The
 * default factory creates a ResultDispatcher.
 */
package app.imageloader

import imageresult.ActivityScopeKt

interface ResultHandler {

    fun dispatch()

    interface ResultHandlerFactory {
        fun create(target: DrawableTarget, result: ActivityScopeKt): ResultHandler

        companion object {
            @JvmField
            val defaultFactory: ResultHandlerFactory = ResultDispatcher.ResultDispatcherFactory()
        }
    }

}
