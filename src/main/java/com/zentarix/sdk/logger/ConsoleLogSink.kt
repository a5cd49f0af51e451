/*
 * Prints each log entry to the console: a timestamp and tag line followed by the formatter's
 * output, sent to standard error for ERROR priority and standard output for every other priority.
 */
package com.zentarix.sdk.logger

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ConsoleLogSink(private val logFormatter: LogFormatter) : LogSink {
    private val dateFormat = SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.getDefault())
    override fun log(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        val formattedMessage = logFormatter.format(message, callStack)
        val logMessage = """${dateFormat.format(Date())}   ${tag ?: ""}
$formattedMessage"""
        if (priority == Log.ERROR) System.err.println(logMessage)
        else System.out.println(logMessage)
    }
}
