/*
 * Holds the three states the device-model screen switches between; only Success carries data.
 */
package com.zentarix.client.ui.wizard.vendors.devicemodels

sealed class DeviceModelsState {
    object LoadingState : DeviceModelsState()

    data class Success(
        val deviceModels: List<DeviceModel>,
        val isQrScanSupported: Boolean,
    ) : DeviceModelsState()

    object ErrorState : DeviceModelsState()
}
