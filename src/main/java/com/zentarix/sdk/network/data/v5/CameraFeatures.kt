@file:JvmName("CameraFeatures")

package com.zentarix.sdk.network.data.v5

/** Settings are changed through the camera config ("cloud_config"). */
val Camera.hasCloudConfigFeature: Boolean get() = hasFeature("cloud_config")
val Camera.hasFirmwareUpdateFeature: Boolean get() = hasFeature("firmware_update")
val Camera.hasIrLedFeature: Boolean get() = hasFeature("ir_led")
val Camera.hasLedSwitchFeature: Boolean get() = hasFeature("led_switch")
val Camera.hasMicrophoneSensitivityFeature: Boolean get() = hasFeature("mic_sensitivity")
val Camera.hasMotionDetectorFeature: Boolean get() = hasFeature("motion_detector")
val Camera.hasMuteSoundFeature: Boolean get() = hasFeature("mute_sound")
val Camera.hasPushToTalkFeature: Boolean get() = hasFeature("push_to_talk")
val Camera.hasPushToTalk2Feature: Boolean get() = hasFeature("push_to_talk_2")
val Camera.hasSoundDetectorFeature: Boolean get() = hasFeature("sound_detector")
val Camera.hasWifiSetupFeature: Boolean get() = hasFeature("wifi_setup")
val Camera.hasDoorbellFeature: Boolean get() = hasFeature("doorbell")
val Camera.hasPtzFeature: Boolean get() = hasFeature("ptz")
