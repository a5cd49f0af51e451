/*
 * Gives CameraFields one boolean property per feature flag, each a hasFeature lookup of a fixed
 * key in "features". A missing key, a false key or a null map all read as false.
 */
@file:JvmName("CameraFeatures")

package com.zentarix.sdk.network.data.v5

/** Settings are changed through the camera config ("cloud_config"). */
val CameraFields.hasCloudConfigFeature: Boolean get() = hasFeature("cloud_config")
val CameraFields.hasFirmwareUpdateFeature: Boolean get() = hasFeature("firmware_update")
val CameraFields.hasIrLedFeature: Boolean get() = hasFeature("ir_led")
val CameraFields.hasLedSwitchFeature: Boolean get() = hasFeature("led_switch")
val CameraFields.hasMicrophoneSensitivityFeature: Boolean get() = hasFeature("mic_sensitivity")
val CameraFields.hasMotionDetectorFeature: Boolean get() = hasFeature("motion_detector")
val CameraFields.hasMuteSoundFeature: Boolean get() = hasFeature("mute_sound")
val CameraFields.hasPushToTalkFeature: Boolean get() = hasFeature("push_to_talk")
/**
 * This reads its own key, "push_to_talk_2", and is true only when that key is, whatever
 * hasPushToTalkFeature returns.
 */
val CameraFields.hasPushToTalk2Feature: Boolean get() = hasFeature("push_to_talk_2")
val CameraFields.hasSoundDetectorFeature: Boolean get() = hasFeature("sound_detector")
val CameraFields.hasWifiSetupFeature: Boolean get() = hasFeature("wifi_setup")
val CameraFields.hasDoorbellFeature: Boolean get() = hasFeature("doorbell")
val CameraFields.hasPtzFeature: Boolean get() = hasFeature("ptz")
