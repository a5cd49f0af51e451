package com.zentarix.sdk.logger

/** What a file in the logs folder is, as a [LogFileClassifier] tells. */
enum class LogFileType {
    NOT_LOG,
    PLAIN_TEXT_LOG,
    ARCHIVED_LOG,
}
