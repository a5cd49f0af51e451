package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of attachment_tokens/{id}/qr_code?op=GET: the Wi-Fi the camera joins; the reply is a PNG.
 */
data class GetAttachmentQrCodeRequest(
    @SerializedName("ssid")
    val ssid: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("size")
    val size: Int? = null,
)
