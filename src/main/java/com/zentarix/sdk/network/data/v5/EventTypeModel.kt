package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * An event type (events?op=GET_TYPES).
 */
data class EventTypeModel(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String? = null,
    /** The colour the events list gives the type's icon, "#RRGGBB". */
    @SerializedName("color")
    val color: String,
)
