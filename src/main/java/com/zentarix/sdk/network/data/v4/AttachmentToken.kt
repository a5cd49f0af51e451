package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * Reply of /server_attachment/tokens (API v4).
 */
data class AttachmentToken(
    @SerializedName("token")
    val token: String,
    @SerializedName("expires_at")
    val expiresAt: Long? = null,
    @SerializedName("qr_code")
    val qrCode: String? = null,
)
