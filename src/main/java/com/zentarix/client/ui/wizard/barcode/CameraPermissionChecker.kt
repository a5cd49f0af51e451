/*
 * Answers isGranted by asking ContextCompat for the current status of the CAMERA permission in the
 * given context, read fresh on every call.
 */
package com.zentarix.client.ui.wizard.barcode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Reads the CAMERA runtime permission of the app.
 */
class CameraPermissionChecker(private val context: Context) : CameraPermissionResolver {
    override fun isGranted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
