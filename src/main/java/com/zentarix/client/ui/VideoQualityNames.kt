package com.zentarix.client.ui

/**
 * Names of the video quality modes as reported to analytics. The modes are the positions of the
 * quality_levels array: 0 low, 1 medium, 2 high, 3 automatic.
 */
object VideoQualityNames {
    private val NAMES = arrayOf("low", "medium", "high", "auto")

    /** An unknown mode is reported by its number. */
    @JvmStatic
    fun qualityModeName(quality: Int): String = NAMES.getOrNull(quality) ?: quality.toString()
}
