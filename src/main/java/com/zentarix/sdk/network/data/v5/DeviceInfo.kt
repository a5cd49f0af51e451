package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The ids of one device, as device_models?op=RECOGNIZE read them off its sticker.
 */
data class DeviceInfo(
    @SerializedName("serial_number")
    val serialNumber: String? = null,
    @SerializedName("mac_address")
    val macAddress: String? = null,
)
