/*
 * Reformats Timber log calls and sends them to several sinks, with a trimmed slice of the caller's
 * stack trace attached. formatMessage packs the offset and depth arguments in front of the text as
 * "offset#depth*text", and log parses that header back out. log then takes a fresh stack trace,
 * drops the frames up to and including the last logger frame, picks a tag and cuts the text to
 * length. Finally it passes the message to every sink in list order.
 */
package com.zentarix.sdk.logger

import android.util.Log
import logging.Logger
import timber.log.Timber

internal class LogTree(
    private val offsetPositionIntArgs: Int,
    private val depthPositionIntArgs: Int,
    private val currentPlatforms: Platform,
    private val cutLogMessageToLength: Int,
    sinks: List<LogSink>,
    formatter: LogFormatter,
) : Timber.Tree() {
    /**
     * The configured sinks come first and the platform sink is appended last, so dispatch reaches
     * them in that order.
     */
    val sinks: List<LogSink> = sinks + createSink(formatter)

    private val serviceFileName: String = SdkLogger::class.java.simpleName + ".kt"
    private val loggerFileName: String = Logger::class.java.simpleName + ".kt"

    private fun createSink(logFormatter: LogFormatter): LogSink {
        return if (currentPlatforms == Platform.ROBOELECTRIC) {
            ConsoleLogSink(logFormatter)
        } else {
            TimberLogSink(logFormatter)
        }
    }

    private fun dispatch(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        sinks.forEach { it.log(priority, tag, message, callStack) }
    }

    /**
     * For example, message "hi" with args [2, 5] becomes "2#5*hi"; log expects exactly this
     * header.
     */
    override fun formatMessage(message: String, args: Array<out Any?>): String {
        val offset = args[offsetPositionIntArgs]
        val depth = args[depthPositionIntArgs]
        return StringBuilder(message.length + 4).append(offset)
            .append("#").append(depth)
            .append("*").append(message).toString()
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Only the first '*' marks the end of the header, which holds only numbers, so any '*' in
        // the text stays in the body.
        val separatorIndex = message.indexOfFirst { it == '*' }
        val offsetAndDepth = message.substring(0, separatorIndex).split("#")

        var offset = offsetAndDepth[0].toInt()
        var depth = offsetAndDepth[1].toInt()

        // A negative offset or depth sends only a warning, and the original message is dropped.
        if (offset < 0) {
            dispatch(Log.WARN, tag, "offset can't be lower then zero, now it is $offset", emptyArray())
            return
        }
        if (depth < 0) {
            dispatch(Log.WARN, tag, "depth can't be lower then zero, now it is $depth", emptyArray())
            return
        }

        val messageWithoutSettings = message.substring(separatorIndex + 1)
        val callStack = Throwable().stackTrace
        // Adding 1 points at the frame after the last logger frame; with no match, -1 + 1 gives 0
        // and the whole stack is kept.
        val lastAppearanceOfLocalLoggerClass = callStack
            .indexOfLast { it.fileName == serviceFileName }
            .plus(1)
        val lastAppearanceOfSdkModelsLoggerClass = callStack
            .indexOfLast { it.fileName == loggerFileName }
            .plus(1)

        // function that added this log can be called from SdkLogger
        // or from any other models from SDK it makes last appearance not constant
        // lets choose more actual
        val appearance = maxOf(lastAppearanceOfLocalLoggerClass, lastAppearanceOfSdkModelsLoggerClass)
        val callStackWithoutLoggerCall = callStack.copyOfRange(appearance, callStack.size)

        // For example, with 5 frames left, a depth of 7 becomes 5.
        if (depth > callStackWithoutLoggerCall.size) {
            // if it is possible to log less lines then requested -- do not count missed lines
            depth = callStackWithoutLoggerCall.size
        }

        // priority 8 keeps the given tag, any other priority takes the caller's simple class name
        val tagToPrint = if (priority == 8) {
            tag ?: "CRITICAL"
        } else {
            // The regex strips the package prefix and any "$..." suffix, so "com.a.Foo$bar"
            // becomes "Foo"; an empty stack gives "".
            callStackWithoutLoggerCall.firstOrNull()?.className.orEmpty().replace(CLASS_NAME_PATTERN, "")
        }

        // Here the warning is followed by the full, uncut text with no frames.
        if (offset >= callStackWithoutLoggerCall.size) {
            dispatch(Log.WARN, tagToPrint, "offset in bigger then stacktrace size", emptyArray())
            dispatch(priority, tagToPrint, messageWithoutSettings, emptyArray())
            return
        }

        val messageToPrint = if (messageWithoutSettings.length > cutLogMessageToLength) {
            messageWithoutSettings.substring(0, cutLogMessageToLength)
        } else {
            messageWithoutSettings
        }
        // Depth is used as an end index, not a count: offset 2 and depth 5 give frames 2, 3 and 4,
        // and offset >= depth gives none.
        dispatch(
            priority = priority,
            tag = tagToPrint,
            message = messageToPrint,
            callStack = callStackWithoutLoggerCall.sliceArray(offset until depth)
        )
    }

    companion object {
        private val CLASS_NAME_PATTERN = Regex("(\\S+\\.)|(\\$\\S+)")
    }
}
