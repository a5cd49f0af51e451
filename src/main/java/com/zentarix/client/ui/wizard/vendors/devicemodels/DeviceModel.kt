package com.zentarix.client.ui.wizard.vendors.devicemodels

/**
 * A row of the model list: the model id, its name (also the alias the wizard names the camera
 * with) and the full title, vendor name first.
 */
data class DeviceModel(
    val modelId: String,
    val name: String,
    val title: String,
)
