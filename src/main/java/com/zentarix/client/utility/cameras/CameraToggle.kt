/*
 * Suspending wrappers around CameraPowerPresenter's callback-based notification and power calls.
 * Each one suspends until the ContinuationCallListener it passes in resumes the continuation, can
 * be cancelled while suspended, and discards the result.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.client.common.ContinuationCallListener
import app.devices.Camera2
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CameraPowerPresenter.awaitNotifications(enabled: Boolean, camera: Camera2, duration: Long) {
    suspendCancellableCoroutine<Any?> { continuation ->
        applyNotificationSettings(enabled, camera, duration, ContinuationCallListener(continuation))
    }
}

internal suspend fun CameraPowerPresenter.awaitPower(enabled: Boolean, camera: Camera2, duration: Long) {
    suspendCancellableCoroutine<Any?> { continuation ->
        applyCameraPower(enabled, camera, duration, ContinuationCallListener(continuation))
    }
}
