/*
 * Holds Compose state copies of the host's current and next banner, so a transition can keep
 * showing the old banner while the host has moved on. update and onDismissed pull fresh values
 * from hostState.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class BannerAnimationState(
    private val hostState: BannerHostState,
) {
    var currentBannerData by mutableStateOf(hostState.currentBannerData)
    var nextBannerData by mutableStateOf(hostState.nextBannerData)

    fun onDismissed() {
        currentBannerData = hostState.currentBannerData
        nextBannerData = hostState.nextBannerData
    }

    fun update() {
        if (currentBannerData == null) {
            currentBannerData = hostState.currentBannerData
        }

        // Example: if the shown banner is A and the host's current is now B, next becomes B. If
        // the host is still on A, next mirrors the host's next.
        nextBannerData = if (isCurrent()) {
            hostState.nextBannerData
        } else {
            hostState.currentBannerData
        }
    }

    fun isCurrent(): Boolean {
        return currentBannerData == hostState.currentBannerData
    }
}
