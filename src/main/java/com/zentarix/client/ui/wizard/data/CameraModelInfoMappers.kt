package com.zentarix.client.ui.wizard.data

import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.sdk.network.data.v5.DeviceModel
import com.zentarix.sdk.network.data.v5.Vendor

/**
 * The wizard's model info for a model picked from a vendor's list; the alias is the name the
 * camera gets until the user renames it.
 */
fun createCameraModel(vendor: Vendor, model: DeviceModel, modelAlias: String): CameraModelInfo =
    CameraModelInfo(
        vendorId = vendor.id,
        vendorName = vendor.name,
        modelId = model.id,
        modelAlias = modelAlias,
        scanningLedColor = model.scanningLedColor,
        formFactor = model.formFactor ?: CameraFormFactor.HOME,
        is5ghzWifiAvailable = model.is5ghzWifiAvailable,
    )

object CameraModelInfoMapper {
    /** The model the server recognised from a scanned sticker. */
    fun map(deviceModel: DeviceModel): CameraModelInfo =
        createCameraModel(RecognizedVendor(deviceModel.vendorId.orEmpty(), deviceModel.vendor.orEmpty()), deviceModel, deviceModel.name.orEmpty())

    /** The recognised model names its vendor by id and name only. */
    private data class RecognizedVendor(override val id: String, override val name: String) : Vendor
}
