/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result or throws its
 * failure; a task that is already complete is handled without suspending.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspending the current coroutine for [Task] completion
 */
suspend fun <T> Task<T>.await(): T {
    return awaitResult(null)
}

private suspend fun <T> Task<T>.awaitResult(cancellationTokenSource: CancellationTokenSource?): T {
    // The exception is checked before isCanceled, so a failed task always throws its own
    // exception.
    if (isComplete) {
        val e = exception
        if (e == null) {
            return if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // The listener runs on DirectExecutor, so the coroutine is resumed on whichever thread
    // completes the task; a cancelled task cancels the coroutine.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor, {
            val e = it.exception
            if (e == null) {
                if (it.isCanceled) cont.cancel() else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        })

        // Cancelling the coroutine also cancels the task only when a token source is given; await
        // passes null.
        cancellationTokenSource?.let { source ->
            cont.invokeOnCancellation {
                source.cancel()
            }
        }
    }
}
