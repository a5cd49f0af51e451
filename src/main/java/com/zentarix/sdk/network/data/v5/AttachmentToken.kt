package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A device attachment in progress (servers?op=CREATE, attachment_tokens/{id}?op=GET).
 */
data class AttachmentToken(
    @SerializedName("id")
    val id: String,
    @SerializedName("status")
    val status: AttachmentTokenStatus? = null,
    @SerializedName("server_id")
    val serverId: String? = null,
    @SerializedName("expires_at")
    val expiresAt: Date = Date(0),
    @SerializedName("attachment")
    val attachment: Map<String, Any?>? = null,
)
