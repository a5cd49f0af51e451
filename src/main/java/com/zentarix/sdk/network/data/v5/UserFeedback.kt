package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of user_feedbacks?op=SEND.
 */
data class UserFeedback(
    @SerializedName("text")
    val text: String,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("subject")
    val subject: String? = null,
    @SerializedName("logs")
    val logs: String? = null,
)
