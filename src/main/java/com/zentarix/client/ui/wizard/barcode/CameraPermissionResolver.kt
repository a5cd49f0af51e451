package com.zentarix.client.ui.wizard.barcode

/**
 * Tells whether the camera may be used for scanning.
 */
interface CameraPermissionResolver {
    fun isGranted(): Boolean
}
