/*
 * Lets callers override and then restore the screen brightness.
 */
package com.zentarix.client.common.ui.utils

interface ScreenBrightnessController {
    fun setBrightness(brightness: Float)
    fun resetBrightness()
}
