/*
 * Immutable state for the serial-number entry screen, pairing the typed device ID with its
 * connection type and validity flag.
 */
package com.zentarix.client.ui.wizard.methods.wired

import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

data class EnterSerialNumberUiState(
    val connectionType: WiredCameraConnectionType,
    val deviceId: String,
    val maxDeviceIdLength: Int?,
    val isDeviceIdValid: Boolean
)
