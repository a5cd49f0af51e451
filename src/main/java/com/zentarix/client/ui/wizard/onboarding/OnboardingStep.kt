package com.zentarix.client.ui.wizard.onboarding

/**
 * Private, so only code in this file can see these two steps.
 */
private enum class OnboardingStep {
    StickerLocation,
    CameraPermission,
}
