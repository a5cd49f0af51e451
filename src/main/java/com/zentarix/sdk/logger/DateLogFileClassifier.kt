/*
 * Recognises log files whose names start with a day-month-year date and builds the name for the
 * current date; the extension picks archived or plain text.
 */
package com.zentarix.sdk.logger

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateLogFileClassifier : LogFileClassifier {

    private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

    override fun classify(file: File): LogFileType {
        if (!file.isFile) return LogFileType.NOT_LOG
        try {
            // parse throws unless the name starts with a date; such files are not logs.
            dateFormat.parse(file.nameWithoutExtension)
        } catch (e: Exception) {
            return LogFileType.NOT_LOG
        }
        return when (file.extension) {
            "zip" -> LogFileType.ARCHIVED_LOG
            "txt" -> LogFileType.PLAIN_TEXT_LOG
            else -> LogFileType.NOT_LOG
        }
    }

    override fun createFileName(): String {
        return dateFormat.format(Date())
    }
}
