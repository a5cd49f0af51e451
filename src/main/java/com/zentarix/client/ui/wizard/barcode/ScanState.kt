/*
 * Models the two phases of the barcode screen. Onboarding carries flags for the sticker location
 * page and for an earlier camera permission request. The active scanner carries recognition
 * progress and an optional error.
 */
package com.zentarix.client.ui.wizard.barcode

sealed class ScanState {
    data class OnboardingState(
        val withStickerLocationPage: Boolean,
        val isCameraPermissionRequestedOnce: Boolean
    ) : ScanState() {
        /**
         * toString prints the short names Onboarding and Scanner instead of the class names.
         */
        override fun toString(): String =
            "Onboarding(withStickerLocationPage=$withStickerLocationPage, " +
                "isCameraPermissionRequestedOnce=$isCameraPermissionRequestedOnce)"
    }

    data class ScannerState(
        val isRecognitionInProcess: Boolean = false,
        val error: ScanMessage? = null,
    ) : ScanState() {
        override fun toString(): String =
            "Scanner(isRecognitionInProcess=$isRecognitionInProcess, error=$error)"
    }
}
