package logging

import android.util.Log

/**
 * The app's logging interface. The four levels take an optional stack offset and depth, which the
 * SDK logger (com.zentarix.sdk.logger.SdkLogger) forwards to its log tree; the short forms below are
 * the names the callers use.
 */
interface Logger {
    fun debug(obj: Any?, offset: Int?, depth: Int?)
    fun verbose(obj: Any?, offset: Int?, depth: Int?)
    fun info(obj: Any?, offset: Int?, depth: Int?)
    fun warn(obj: Any?, offset: Int?, depth: Int?)

    /** Errors go out at warning level; a Throwable is logged with its stack trace. */
    fun error(obj: Any?, offset: Int?, depth: Int?) = warn(describe(obj), offset, depth)

    fun debug(obj: Any?) = debug(obj, null, null)
    fun verbose(obj: Any?) = verbose(obj, null, null)
    fun info(obj: Any?) = info(obj, null, null)
    fun warn(obj: Any?) = warn(obj, null, null)
    fun error(obj: Any?) = error(obj, null, null)

    fun log(obj: Any?) = debug(obj, null, null)
    fun warning(obj: Any?) = warn(obj, null, null)
    fun d(obj: Any?) = debug(obj, null, null)
    fun v(obj: Any?) = verbose(obj, null, null)
    fun i(obj: Any?) = info(obj, null, null)
    fun w(obj: Any?) = warn(describe(obj), null, null)
    fun e(obj: Any?) = error(obj, null, null)
    fun exception(t: Throwable?) = error(t, null, null)
    fun logException(t: Throwable?) = error(t, null, null)
    fun logError(obj: Any?) = error(obj, null, null)
    fun logThrowable(t: Throwable?) = error(t, null, null)

    /** Developer messages that the debug builds showed on screen; here they go to the log. */
    fun toast(obj: Any?) = debug(obj, null, null)

    /** A user-action trace line. */
    fun track(action: Any?) = info("track: $action", null, null)

    /** Loggers that tag their lines may override this; the default logger has no tag. */
    fun setTag(tag: String?) {}

    companion object {
        private fun describe(obj: Any?): Any? = if (obj is Throwable) Log.getStackTraceString(obj) else obj
    }
}
