/*
 * Runs callbacks only when a job completes with a CancellationException, and rethrows a caught
 * CancellationException when the current coroutine is cancelled.
 */
package app.ext2

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

fun CoroutineContext.invokeOnContextCancellation(handler: (CancellationException) -> Unit): DisposableHandle {
    val job =
        get(Job)
            ?: error("Cancellation handler $handler cannot be registered in context without a job: $this")
    return job.invokeOnJobCancellation(handler)
}

fun Job.invokeOnJobCancellation(handler: (CancellationException) -> Unit): DisposableHandle =
    invokeOnCompletion { cause ->
        if (cause is CancellationException) {
            handler.invoke(cause)
        }
    }

suspend fun Throwable.rethrowIfCancelled() {
    val job = coroutineContext[Job]
    // If the job is still active, the exception is swallowed.
    if (job?.isCancelled == true && this is CancellationException) throw this
}
