package com.zentarix.client.ui.account.delete

/**
 * The button set of the deletion process screen.
 */
internal enum class DeletionStep {
    CancelableProgress,
    NoncancelableProgress,
    Error,
    Success
}
