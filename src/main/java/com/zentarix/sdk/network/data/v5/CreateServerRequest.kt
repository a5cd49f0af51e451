package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of servers?op=CREATE: starts attaching a device; the reply is an attachment token.
 */
data class CreateServerRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("device_id_type")
    val deviceIdType: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("device_model_id")
    val deviceModelId: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("attachment_timeout")
    val attachmentTimeout: Int? = null,
)
