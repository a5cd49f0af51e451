package events

import com.google.gson.annotations.SerializedName

/** An event as the clip poll reads it: its id and, once it is ready, its clip's address. */
data class StreamInfoItemKt(
    @SerializedName("id") val id: String,
    @SerializedName("clip") val clip: String? = null,
)
