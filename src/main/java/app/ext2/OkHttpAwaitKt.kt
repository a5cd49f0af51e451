/*
 * Suspends until an OkHttp call finishes, enqueueing it through the Firebase performance wrapper
 * and resuming with the Response or the IOException.
 */
package app.ext2

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

suspend fun Call.awaitResponse(): Response =
    suspendCancellableCoroutine { continuation ->
        FirebasePerfOkHttpClient.enqueue(
            this,
            object : Callback {
                override fun onResponse(
                    call: Call,
                    response: Response,
                ) {
                    // If the coroutine is cancelled before it resumes, the response is closed so
                    // that it is not leaked.
                    continuation.resume(response) { response.close() }
                }

                override fun onFailure(
                    call: Call,
                    e: IOException,
                ) {
                    continuation.resumeWithException(e)
                }
            },
        )
        continuation.invokeOnCancellation {
            // Cancelling the coroutine cancels the call, and runCatching drops anything that
            // cancel throws.
            runCatching { cancel() }
        }
    }
