/*
 * Manages a folder of log files recognised by a LogFileClassifier. getCurrentLogFile names a new
 * plain text file, zips every other plain text log into its own archive and deletes the original
 * when archiving is on, then trims the oldest logs until count and total size fit the limits.
 * getArchivedLogs zips each plain text log without deleting it and bundles all per-file archives
 * into one logs.zip in another folder.
 */
package com.zentarix.sdk.logger

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class RollingLogFilesManager(
    private val logsFolder: File,
    private val logFileResolver: LogFileClassifier = DateLogFileClassifier(),
    private val maxLogFilesMaxCount: Int = 10,
    private val maxLogsSizeInBytes: Long = 32 * 1024 * 1024,
    private val archiveOldLogs: Boolean = true
) : LogFilesManager {

    /**
     * Set on each getCurrentLogFile call; kept out of archiving and out of the files counted for
     * deletion.
     */
    private var currentLogFile: File? = null

    @Suppress("Reformat")
    private val archivedLogFilter = FileFilter { file -> isArchivedLog(file) }

    @Suppress("Reformat")
    private val plainTextLogFilter = FileFilter { file -> isPlainTextLog(file) }

    @Suppress("Reformat")
    private val loggableFileFilter = FileFilter { file -> isLoggableFile(file) }

    override fun getCurrentLogFile(): File? {
        // A logs path that is an existing file, or a folder mkdir cannot create, yields null;
        // mkdir makes no missing parents.
        if (logsFolder.isFile) {
            LogUtils.logWriteError(IllegalArgumentException("folder argument cant be a file"))
            return null
        }
        if (!logsFolder.exists()) {
            if (!logsFolder.mkdir()) {
                LogUtils.logWriteError(IllegalArgumentException("logs folder cannot be created"))
                return null
            }
        }
        return try {
            val file = File(logsFolder, logFileResolver.createFileName() + ".txt")
            currentLogFile = file
            // Runs after currentLogFile is set so the new file is skipped; archiving before
            // deleting lets the new zips count toward the limits.
            if (archiveOldLogs) {
                archivePlainTextLogs()
            }
            deleteOldLogs()
            file
        } catch (exc: Exception) {
            LogUtils.logWriteError(exc)
            null
        }
    }

    private fun isLoggableFile(file: File): Boolean {
        return logFileResolver.classify(file) != LogFileType.NOT_LOG
    }

    private fun isPlainTextLog(file: File): Boolean {
        return logFileResolver.classify(file) == LogFileType.PLAIN_TEXT_LOG
    }

    private fun isArchivedLog(file: File): Boolean {
        return logFileResolver.classify(file) == LogFileType.ARCHIVED_LOG
    }

    private fun deleteOldLogs() {
        val logFiles = logsFolder.listFiles(loggableFileFilter) ?: return
        // newest first, so the oldest files are removed from the end
        val orderedFiles = logFiles.asList().sortedWith(LastModifiedComparator()).reversed().toMutableList()
        // File equality compares paths, so the current file is matched even as a separate File
        // object.
        currentLogFile?.let(orderedFiles::remove)

        // Size is summed again each pass; e.g. limit 10 with 12 other logs deletes the two oldest,
        // then more go if their bytes still exceed the cap.
        while (orderedFiles.size > maxLogFilesMaxCount || orderedFiles.totalSize() > maxLogsSizeInBytes) {
            orderedFiles.last().delete()
            orderedFiles.remove(orderedFiles.last())
        }
    }

    private fun Collection<File>.totalSize(): Long {
        var totalSize = 0L
        forEach { file -> totalSize += file.length() }
        return totalSize
    }

    override fun getArchivedLogs(folder: File, level: Int): File? {
        if (!folder.exists()) {
            folder.mkdir()
        }
        val archivedLogsFile = File(folder, "logs.zip")

        val logFiles = logsFolder.listFiles(plainTextLogFilter)
        // Plain text logs, the current one included, get their zip refreshed but are kept.
        logFiles?.forEach(::archiveFile)

        // Null when the logs folder cannot be listed; then no logs.zip is written.
        val archivedLogFiles = logsFolder.listFiles(archivedLogFilter) ?: return null
        val zipOutputStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(archivedLogsFile)))
        zipOutputStream.use {
            // The default level 0 stores entries without compression.
            zipOutputStream.setLevel(level)

            for (file in archivedLogFiles) {
                zipOutputStream.putNextEntry(ZipEntry(file.name))
                BufferedInputStream(FileInputStream(file)).use { it.copyTo(zipOutputStream) }
                zipOutputStream.closeEntry()
            }
        }

        return archivedLogsFile
    }

    private fun archivePlainTextLogs() {
        logsFolder.listFiles(plainTextLogFilter)?.forEach { file ->
            if (file != currentLogFile) {
                archiveFile(file)
                file.delete()
            }
        }
    }

    private fun archiveFile(file: File) {
        // An existing zip with the same name is overwritten.
        val zipFilename = file.nameWithoutExtension + ".zip"
        val zipFile = File(logsFolder, zipFilename)
        val zipOutputStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
        zipOutputStream.use {
            val entry = ZipEntry(file.name)
            zipOutputStream.putNextEntry(entry)
            BufferedInputStream(FileInputStream(file)).use { it.copyTo(zipOutputStream) }
            zipOutputStream.closeEntry()
        }
    }

    internal class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o1.lastModified(), o2.lastModified())
        }
    }
}
