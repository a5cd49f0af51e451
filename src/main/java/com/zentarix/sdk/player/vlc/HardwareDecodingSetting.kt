package com.zentarix.sdk.player.vlc

/**
 * The setting requesting whether the hardware acceleration has to be used to play videos.
 */
class HardwareDecodingSetting(val useHwDecoding: Boolean)
