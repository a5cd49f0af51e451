package com.zentarix.sdk.logger

import java.io.File

/**
 * Settings for file logging: the folder, the minimum level, and the count and size limits for kept
 * logs.
 */
data class LogFileWriterOptions(
    val logsFolder: File,
    val minLogLevelToWrite: Int,
    val logFilesMaxCount: Int,
    @Suppress("MemberVisibilityCanBePrivate")
    val maxLogsSizeBytes: Long,
    val archiveOldLogs: Boolean
) {
    /**
     * Options by retention: at most [filesToKeep] files and [daysToKeep] days (one file a day),
     * each up to [singleFileMaxSize] bytes; with [onlyWarnings] only WARN and above is written.
     */
    constructor(logsFolder: File, filesToKeep: Int, daysToKeep: Int, singleFileMaxSize: Int, onlyWarnings: Boolean) : this(
        logsFolder,
        if (onlyWarnings) android.util.Log.WARN else android.util.Log.VERBOSE,
        minOf(filesToKeep, daysToKeep),
        singleFileMaxSize.toLong() * minOf(filesToKeep, daysToKeep),
        true,
    )
}
