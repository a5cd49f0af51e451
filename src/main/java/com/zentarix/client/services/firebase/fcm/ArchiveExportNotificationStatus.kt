package com.zentarix.client.services.firebase.fcm

/** Outcome of an archive export, as its push notification reports it. */
enum class ArchiveExportNotificationStatus {
    READY,
    ERROR,
}
