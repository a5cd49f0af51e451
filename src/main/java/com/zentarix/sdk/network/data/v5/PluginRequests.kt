@file:JvmName("PluginRequests")

package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Bodies of cameras/{id}/plugins?op=INVOKE that read a plugin: {"plugin": name, "method": "get"}.
 * Each class is used through its companion, which is its only value.
 */
open class PluginGetRequest protected constructor(
    @SerializedName("plugin") val plugin: String,
    @SerializedName("method") val method: String = "get",
)

open class SoundDetectorPluginRequest protected constructor() : PluginGetRequest("sound_detector") {
    companion object : SoundDetectorPluginRequest()
}

open class IrLedPluginRequest protected constructor() : PluginGetRequest("ir_led") {
    companion object : IrLedPluginRequest()
}

open class MicrophoneSensitivityPluginRequest protected constructor() : PluginGetRequest("mic_sensitivity") {
    companion object : MicrophoneSensitivityPluginRequest()
}

open class MotionDetectorPluginRequest protected constructor() : PluginGetRequest("motion_detector") {
    companion object : MotionDetectorPluginRequest()
}

open class LedPluginRequest protected constructor() : PluginGetRequest("led") {
    companion object : LedPluginRequest()
}
