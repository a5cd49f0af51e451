package com.zentarix.sdk.logger

import java.io.File
import java.util.concurrent.Executors
import logging.Logger
import timber.log.Timber

object SdkLogger : Logger {

    private var options: LogOptions? = null

    /**
     * An explicit override wins, then the LoggerConfig default. It is 0 when init was never called
     * or the options are not a LoggerConfig. resolveOffset follows the same rule.
     */
    private fun resolveDepth(depthOverride: Int?): Int {
        return depthOverride
            ?: ((options as? LoggerConfig)?.defaultLogStackTraceDepth ?: 0)
    }

    private fun resolveOffset(offsetOverride: Int?): Int {
        return offsetOverride
            ?: ((options as? LoggerConfig)?.defaultLogStackTraceOffset ?: 0)
    }

    override fun debug(obj: Any?, offset: Int?, depth: Int?) {
        // A null obj logs nothing. Offset and depth are passed as format args 0 and 1, the
        // positions LogTree reads them from.
        obj?.toString()?.also { Timber.d(it, resolveOffset(offset), resolveDepth(depth)) }
    }

    override fun verbose(obj: Any?, offset: Int?, depth: Int?) {
        obj?.toString()?.also { Timber.v(it, resolveOffset(offset), resolveDepth(depth)) }
    }

    override fun info(obj: Any?, offset: Int?, depth: Int?) {
        obj?.toString()?.also { Timber.i(it, resolveOffset(offset), resolveDepth(depth)) }
    }

    override fun warn(obj: Any?, offset: Int?, depth: Int?) {
        obj?.toString()?.also { Timber.w(it, resolveOffset(offset), resolveDepth(depth)) }
    }

    /**
     * Logs a crash with its stack trace at ERROR level.
     */
    override fun logThrowable(t: Throwable?) {
        val throwable = t ?: return
        Timber.e(throwable, throwable.toString(), resolveOffset(null), resolveDepth(null))
    }

    /**
     * Flushes all [FileLogSink] instances associated with active Timber trees.
     * Safe to call any time; does nothing if no file sinks are present.
     */
    fun flushFileSinks() {
        Timber.forest()
            .filterIsInstance<LogTree>()
            .flatMap { it.sinks }
            .filterIsInstance<FileLogSink>()
            .forEach { it.flush() }
    }

    /**
     * Finds and returns the current log file from the active FileLogSink.
     * Safe to use even if file logging is disabled.
     */
    fun findLogFile(folder: File): File? {
        val sinks = Timber.forest()
            .filterIsInstance<LogTree>()
            .flatMap { it.sinks }
        val fileSinks = sinks.filterIsInstance<FileLogSink>()

        // Assuming SDK in general keeps only one FileLogSink
        val fileSink = fileSinks.firstOrNull() ?: return null

        // The sink is flushed before the logs are collected, so the result includes what has been
        // logged so far.
        fileSink.flush()

        val logFilesManager = fileSink.logFilesManager ?: return null
        return logFilesManager.getArchivedLogs(folder)
    }

    @Synchronized
    fun init(initOptions: LogOptions) {
        this.options = initOptions

        // close the file sinks of the previously planted trees
        Timber.forest().forEach { tree ->
            (tree as? LogTree)?.sinks?.forEach { sink ->
                (sink as? FileLogSink)?.close()
            }
        }
        // remove all previous logging trees
        Timber.uprootAll()
        // Any other options type plants no tree, so every log call is dropped until init runs
        // again.
        if (initOptions is LoggerConfig) {
            val fileSink = initOptions.logFileWriterOption?.let { option ->
                FileLogSink(
                    option.minLogLevelToWrite,
                    RollingLogFilesManager(
                        option.logsFolder,
                        maxLogFilesMaxCount = option.logFilesMaxCount,
                        maxLogsSizeInBytes = option.maxLogsSizeBytes,
                        archiveOldLogs = option.archiveOldLogs,
                    ),
                    Executors.newSingleThreadExecutor(),
                )
            }

            // The list is copied so adding the file sink never changes the caller's listener list.
            val listeners = ArrayList<LogSink>(initOptions.logListeners)
            // Always append the created FileLogSink after the configured listeners
            if (fileSink != null) {
                listeners.add(fileSink)
            }

            // Positions 0 and 1 match the argument order used by debug, verbose, info and warn.
            // LogTree adds its platform sink last, so the order is listeners, then the file sink,
            // then the platform sink.
            val logTree = LogTree(
                offsetPositionIntArgs = 0,
                depthPositionIntArgs = 1,
                currentPlatforms = currentPlatform(),
                cutLogMessageToLength = initOptions.maxMessageLength,
                sinks = listeners,
                formatter = initOptions.logFormatter,
            )
            Timber.plant(logTree)
        }
    }

}
