package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/plugins?op=INVOKE turning a plugin off.
 */
data class PluginDisableRequest(
    @SerializedName("plugin")
    val plugin: String,
    @SerializedName("method")
    val method: String = "disable",
)
