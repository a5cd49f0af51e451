package com.zentarix.client.ui.wizard.data

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.sdk.network.data.v4.LedColor

/**
 * The tint the camera illustration (WizardQrCameraImage) gives the camera's status LED.
 */
fun ledColorTint(color: LedColor): Color = when (color.name.lowercase()) {
    "green" -> Color(0xFF2E7D32)
    "yellow" -> Color(0xFFF9A825)
    "orange" -> Color(0xFFEF6C00)
    "red" -> Color(0xFFC62828)
    "blue" -> Color(0xFF1565C0)
    "purple" -> Color(0xFF6A1B9A)
    "white" -> Color(0xFFF5F5F5)
    else -> Color(0xFF9E9E9E)
}

/** The LED colour's name as the instructions say it ("green"). */
@Composable
fun ledColorName(color: LedColor): String = when (color.name.lowercase()) {
    "green" -> stringResource(R.string.led_color_green)
    "yellow" -> stringResource(R.string.led_color_yellow)
    "orange" -> stringResource(R.string.led_color_orange)
    "red" -> stringResource(R.string.led_color_red)
    "blue" -> stringResource(R.string.led_color_blue)
    "purple" -> stringResource(R.string.led_color_purple)
    "white" -> stringResource(R.string.led_color_white)
    else -> color.name.lowercase()
}

/**
 * The picture of a camera of the given form factor at one of the four steps of the wired
 * connection (PositionOrder gives the order). The placeholder art is the same for every form
 * factor.
 */
@DrawableRes
fun cameraImageRes(formFactor: CameraFormFactor, position: Int): Int =
    CAMERA_POSITION_IMAGES[position.coerceIn(0, CAMERA_POSITION_IMAGES.size - 1)]

private val CAMERA_POSITION_IMAGES = intArrayOf(
    R.drawable.wizard_camera_position_0,
    R.drawable.wizard_camera_position_1,
    R.drawable.wizard_camera_position_2,
    R.drawable.wizard_camera_position_3,
)
