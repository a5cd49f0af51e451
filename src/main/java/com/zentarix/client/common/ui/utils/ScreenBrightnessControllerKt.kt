/*
 * Ties brightness control to the window of the current composition. The composable looks up that
 * window and remembers a controller for it, and the controller writes the brightness into the
 * window's layout attributes.
 */
package com.zentarix.client.common.ui.utils

import android.annotation.SuppressLint
import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class WindowBrightnessController(private val window: Window?) : ScreenBrightnessController {
    private fun Window.updateAttributes(updater: WindowManager.LayoutParams.() -> Unit) {
        // The attributes object is edited and then passed back through setAttributes, which is
        // what makes the window apply the change.
        val attributes = attributes
        attributes.updater()
        setAttributes(attributes)
    }

    @SuppressLint("Range")
    override fun resetBrightness() {
        // BRIGHTNESS_OVERRIDE_NONE lies outside the 0 to 1 range, so the Range lint check is
        // suppressed. This value drops the override and the window uses the normal brightness
        // again.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    override fun setBrightness(brightness: Float) {
        // With no window found, both set and reset do nothing.
        window?.updateAttributes {
            screenBrightness = brightness
        }
    }
}

@Composable
fun rememberScreenBrightnessController(): ScreenBrightnessController {
    val window = LocalWindow.current
    // Keyed on the window, so a new controller is built only when the window changes.
    return remember(window) { WindowBrightnessController(window) }
}
