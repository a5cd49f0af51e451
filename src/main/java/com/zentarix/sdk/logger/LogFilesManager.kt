/*
 * Supplies the file to write logs to and archives past logs.
 */
package com.zentarix.sdk.logger

import java.io.File

interface LogFilesManager {
    fun getCurrentLogFile(): File?

    fun getArchivedLogs(
        folder: File, level: Int = 0
    ): File?
}
