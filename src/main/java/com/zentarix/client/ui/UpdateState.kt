/*
 * Models the update check as a sealed set of states: idle, checking, up to date, or an update
 * available.
 */
package com.zentarix.client.ui

sealed class UpdateState {
    object Idle : UpdateState()
    object Checking : UpdateState()
    data class UpToDate(val version: String, val isEmbedded: Boolean) : UpdateState()
    data class UpdateAvailable(
        val currentVersion: String,
        val newVersion: String,
        val name: String,
        val canUpdateNow: Boolean,
    ) : UpdateState()
}
