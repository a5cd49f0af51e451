package com.zentarix.sdk.logger

import java.io.File

/**
 * Classifier used for classify log files for:
 * @see classify
 * log files creation
 * @see createFileName
 * deleting old files, and creating archives from old files
 * @see RollingLogFilesManager
 */
interface LogFileClassifier {
    /**
     * NOT_LOG marks files the manager must neither archive nor delete.
     */
    fun classify(file: File): LogFileType
    fun createFileName(): String
}
