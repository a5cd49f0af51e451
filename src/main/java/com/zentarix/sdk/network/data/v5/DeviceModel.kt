package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.sdk.network.data.v4.LedColor

/**
 * A device model: reply of device_models?op=RECOGNIZE.
 */
data class DeviceModel(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("vendor")
    val vendor: String? = null,
    @SerializedName("vendor_id")
    val vendorId: String? = null,
    @SerializedName("type")
    val type: DeviceType? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("attachment_methods")
    val attachmentMethods: List<AttachmentMethodType> = emptyList(),
    /** The colour the status LED shows while the camera waits for its Wi-Fi QR code. */
    @SerializedName("scanning_led_color")
    val scanningLedColor: LedColor? = null,
    @SerializedName("form_factor")
    val formFactor: CameraFormFactor? = null,
    @SerializedName("is_5ghz_wifi_available")
    val is5ghzWifiAvailable: Boolean = false,
    /** The scanned device's own ids (RECOGNIZE only). */
    @SerializedName("device_info")
    val deviceInfo: DeviceInfo = DeviceInfo(),
)
