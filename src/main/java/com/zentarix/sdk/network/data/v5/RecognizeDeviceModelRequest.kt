package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of device_models?op=RECOGNIZE: the text of the sticker QR or bar code.
 */
data class RecognizeDeviceModelRequest(
    @SerializedName("code")
    val code: String,
)
