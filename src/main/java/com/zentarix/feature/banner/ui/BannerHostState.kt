/*
 * Queues banner requests so that at most two are held at once: one shown in currentBannerData and
 * one waiting in nextBannerData, both observable Compose state. Each showBanner call suspends on
 * the main dispatcher until its banner is dismissed or the calling coroutine is cancelled. When it
 * ends, the waiting banner is promoted if the current one has finished. Any further callers wait
 * for a semaphore permit.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class BannerHostState(
    internal val animateInstantBanner: Boolean = true
) {
    /**
     * Each banner is tied to the continuation of the showBanner call that created it, so every
     * callback is ignored once that call has resumed or been cancelled.
     */
    private class BannerDataImpl(
        override val message: String,
        override val color: BannerColor,
        override val iconType: BannerIconType?,
        override val actionLabel: String?,
        private val performAction: (Dismissable) -> Unit,
        private val handleLink: (Dismissable, String) -> Unit,
        private val continuation: CancellableContinuation<Unit>
    ): BannerData, Dismissable {
        override fun performAction() {
            if (isActive) {
                performAction.invoke(this)
            }
        }

        override fun handleLink(link: String) {
            if (isActive) {
                handleLink.invoke(this, link)
            }
        }

        override fun dismiss() {
            if (isActive) {
                continuation.resume(Unit)
            }
        }

        val isActive: Boolean
            get() = continuation.isActive
    }

    var currentBannerData: BannerData? by mutableStateOf(null)
        private set
    var nextBannerData: BannerData? by mutableStateOf(null)
        private set

    /**
     * Two permits match the two slots, current and next, so a third caller suspends here until a
     * banner finishes.
     */
    private val semaphore = Semaphore(2)

    suspend fun showBanner(
        message: String,
        color: BannerColor,
        iconType: BannerIconType? = null,
        actionLabel: String? = null,
        performAction: (Dismissable) -> Unit = { it.dismiss() },
        handleLink: (Dismissable, String) -> Unit = { _, _ -> }
    ) = withContext(Dispatchers.Main.immediate) {
        semaphore.withPermit {
            try {
                suspendCancellableCoroutine<Unit> { continuation ->
                    val bannerData = BannerDataImpl(
                        message = message,
                        color = color,
                        iconType = iconType,
                        actionLabel = actionLabel,
                        performAction = performAction,
                        handleLink = handleLink,
                        continuation = continuation
                    )
                    // The first banner goes on screen; one arriving while another is shown waits
                    // in the next slot.
                    if (currentBannerData == null) {
                        currentBannerData = bannerData
                    } else {
                        nextBannerData = bannerData
                    }
                }
            } finally {
                // Runs after both dismissal and cancellation. Example: A is shown and B waits;
                // when A is dismissed, B becomes current and next is cleared. If B is cancelled
                // instead, A stays current and only next is cleared.
                val currentBannerImpl = (currentBannerData as BannerDataImpl?)
                if (currentBannerImpl != null && !currentBannerImpl.isActive) {
                    currentBannerData = nextBannerData
                }
                nextBannerData = null
            }
        }
    }
}
