package com.zentarix.client.ui.account.delete

/**
 * Private, so these constants can be referenced only within this file.
 */
private enum class DeletionStep {
    CancelableProgress,
    NoncancelableProgress,
    Error,
    Success
}
