package com.zentarix.client.ui.wizard.data

import android.os.Parcelable

/**
 * How a camera is attached: wireless (a QR code shown to the camera) or wired (serial number or
 * MAC address). Passed between wizard screens as a navigation argument.
 */
sealed interface CameraConnectionType : Parcelable
