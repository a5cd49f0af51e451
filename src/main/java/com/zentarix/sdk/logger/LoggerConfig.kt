/*
 * Logger settings with defaults, adding extra sinks, a formatter and optional file-writing options
 * to LogOptions.
 */
package com.zentarix.sdk.logger

data class LoggerConfig(
    val defaultLogStackTraceOffset: Int = 0,
    val defaultLogStackTraceDepth: Int = 5,
    val maxMessageLength: Int = 4000,
    val logListeners: List<LogSink> = emptyList(),
    val logFormatter: LogFormatter = DefaultLogFormatter,
    val logFileWriterOption: LogFileWriterOptions? = null
) : LogOptions()
