package com.zentarix.client.ui.wizard.onboarding

/**
 * Internal: the onboarding pager of this module picks its pages from these two steps.
 */
internal enum class OnboardingStep {
    StickerLocation,
    CameraPermission,
}
