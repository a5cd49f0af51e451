/*
 * Holds the model name and optional wired identifier that both summary screens display.
 */
package com.zentarix.client.ui.wizard.summary

internal data class CameraModelSummaryUiState(
    val modelName: String,
    val wiredCameraConnectionData: WiredCameraConnectionDataUiState?
)
