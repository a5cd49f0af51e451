/*
 * Sends formatted entries through one shared Timber debug tree, called directly rather than
 * planted.
 */
package com.zentarix.sdk.logger

import timber.log.Timber

internal class TimberLogSink(private val logFormatter: LogFormatter) : LogSink {

    companion object {
        /**
         * One tree in the companion serves every TimberLogSink instance.
         */
        private val timberTree = NonNullTree()
    }

    override fun log(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        val formattedMessage = logFormatter.format(message, callStack)
        timberTree.log(priority, tag, formattedMessage, null)
    }

    private class NonNullTree : Timber.DebugTree() {

        /**
         * Overridden as public only so the sink can call this protected method.
         */
        public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            super.log(priority, tag, message, t)
        }
    }
}
