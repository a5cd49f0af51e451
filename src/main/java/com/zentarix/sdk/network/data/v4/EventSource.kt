package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * Where events come from in an events filter: a camera ("server:camera" id) or a whole server.
 */
data class EventSource(
    @SerializedName("type") val type: String,
    @SerializedName("id") val id: String,
) : java.io.Serializable {
    companion object {
        @JvmStatic
        fun camera(cameraId: Any): EventSource = EventSource("camera", cameraId.toString())

        @JvmStatic
        fun server(serverId: Any): EventSource = EventSource("server", serverId.toString())
    }
}
