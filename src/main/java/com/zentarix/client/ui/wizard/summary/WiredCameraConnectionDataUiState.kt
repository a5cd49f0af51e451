/*
 * Holds a wired camera connection type together with its string data as UI state.
 */
package com.zentarix.client.ui.wizard.summary

import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

data class WiredCameraConnectionDataUiState(
  val connectionType: WiredCameraConnectionType,
  val data: String,
)
