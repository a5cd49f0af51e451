package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/plugins?op=INVOKE setting a plugin: {"plugin", "method": "set", "value"}.
 */
data class PluginUpdateRequest(
    @SerializedName("plugin")
    val plugin: String,
    @SerializedName("value")
    val value: Any? = null,
    @SerializedName("method")
    val method: String = "set",
)
