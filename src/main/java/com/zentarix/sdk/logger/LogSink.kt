/*
 * Receives each log entry with priority, optional tag and call stack.
 */
package com.zentarix.sdk.logger

interface LogSink {
    fun log(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>)
}
