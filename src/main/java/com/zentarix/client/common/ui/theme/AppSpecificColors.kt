/*
 * Holds two icon colours outside the main palette and gives them value semantics: equals and
 * hashCode compare both colours, while only the settings colour has a public getter.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.ui.graphics.Color

class AppSpecificColors(
    private val neutralIconColor: Color = Color(0xFFA5AAB2),
    private val settingsIconColor: Color = Color(0xFFA5AAB2),
) {
    fun getSettingsIconColor() = settingsIconColor

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppSpecificColors) return false

        if (neutralIconColor != other.neutralIconColor) return false
        if (settingsIconColor != other.settingsIconColor) return false

        return true
    }

    /**
     * Combines both colours with the multiplier 31, over the same fields equals compares, so equal
     * instances always hash equally.
     */
    override fun hashCode(): Int {
        var result = neutralIconColor.hashCode()
        result = 31 * result + settingsIconColor.hashCode()
        return result
    }

    override fun toString() = "ZentarixSpecificColors(" +
            "neutralIconColor=$neutralIconColor, " +
            "settingsIconColor=$settingsIconColor)"
}
