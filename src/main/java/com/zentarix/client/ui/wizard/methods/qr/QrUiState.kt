/*
 * Models the QR screen as loading, failed, or holding a ready bitmap.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.graphics.Bitmap

sealed class QrUiState {
    object LoadingState: QrUiState()
    object ErrorState: QrUiState()
    data class Success(val qrCodeBitmap: Bitmap): QrUiState()
}
