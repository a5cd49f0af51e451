package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/voice_message?op=START.
 */
data class PushToTalkRequest(
    @SerializedName("mode")
    val mode: PushToTalkMode? = null,
    @SerializedName("audio_codec")
    val audioCodec: String? = null,
    /** Samples per encoded audio frame; the recorder uses the same value. */
    @SerializedName("frame_size")
    val frameSize: Int? = null,
)
