package com.zentarix.sdk.network.data.v5.firebase

import com.google.gson.annotations.SerializedName

/**
 * A face event message posted to /fcm/send (debug tools): {"to", "data": {"event_image",
 * "person_info", "gallery_info"}}.
 */
data class FirebaseFaceMessage(
    @SerializedName("to")
    val to: String,
    @SerializedName("data")
    val data: FirebaseFaceMessageData,
)

data class FirebaseFaceMessageData(
    @SerializedName("event_image") val eventImage: String,
    @SerializedName("person_info") val personInfo: String,
    @SerializedName("gallery_info") val galleryInfo: String,
)
