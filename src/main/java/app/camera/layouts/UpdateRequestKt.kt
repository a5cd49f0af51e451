/*
 * Turns the repository's callback-based layout request into a suspending call by passing the
 * continuation to requestLayouts through a ContinuationCallListener. If requestLayouts returns
 * false, the call fails at once with an ExceptionError.
 */
package app.camera.layouts

import com.zentarix.client.common.ContinuationCallListener
import com.zentarix.sdk.network.data.error.ExceptionError
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

internal suspend fun CameraLayoutRepository.requestUpdate() = suspendCancellableCoroutine<Boolean> { continuation ->
    val listener = ContinuationCallListener<Boolean>(continuation)
    if (!requestLayouts(listener)) {
        continuation.resumeWithException(
            ExceptionError(RuntimeException("Can't request update"))
        )
    }
}
