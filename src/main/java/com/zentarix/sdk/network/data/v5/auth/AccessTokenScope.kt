package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * The reply of access_tokens/{id}?op=GET: whose token it is and what it may do.
 */
data class AccessTokenScope(
    @SerializedName("id") val id: String,
    @SerializedName("owner_id") val ownerId: Long?,
    @SerializedName("owner_tag") val ownerTag: String?,
    @SerializedName("scope") val scope: List<String>?,
    @SerializedName("expires_at") val expiresAt: Double?,
)
