/*
 * Reads a layout item's value as a camera URI, returning null instead of throwing when URI parsing
 * fails.
 */
@file:JvmName("CameraLayoutKt")

package app.camera.layouts

import com.zentarix.sdk.network.data.v5.CameraLayoutItem
import com.zentarix.sdk.network.data.v5.CameraUri
import java.net.URISyntaxException

fun CameraLayoutItem.getCameraUriOrNull(): CameraUri? {
    return try {
        CameraUri.parse(value)
    } catch (e: URISyntaxException) {
        null
    }
}
