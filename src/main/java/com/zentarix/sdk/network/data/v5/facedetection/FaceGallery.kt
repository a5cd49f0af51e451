package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * A gallery of known faces.
 */
data class FaceGallery(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
)
