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
)
