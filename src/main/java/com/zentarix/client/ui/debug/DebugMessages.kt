/*
 * Debug actions on DebugSettingsController send test pushes through a Firebase service built from
 * an auth key, and Java callers see them under the DebugPushSender class name. Each action runs in
 * the controller's lifecycle scope. It first gets the FCM token and, if there is none, shows a
 * toast and stops. The doorbell and sample sends enqueue a Retrofit call, then suspend until its
 * callback has run, and cancelling the scope cancels the call. The shared callback toasts failures
 * and passes any HTTP response to showPushResponse.
 */
@file:JvmName("DebugPushSender")

package com.zentarix.client.ui.debug

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.services.firebase.fcm.FcmUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume

/**
 * Targets the camera entry from findOnlineCameraEntry: its value splits into server info and
 * camera, whose ids go into the doorbell request together with the token.
 */
internal fun DebugSettingsController.sendDoorbellMessage(authKey: String) {
    lifecycleScope.launch {
        val firebaseToken = FcmUtils.getFcmToken(this@sendDoorbellMessage)
        if (firebaseToken == null) {
            Toast.makeText(
                this@sendDoorbellMessage,
                "Send by Firebase: FAILED, no firebase token",
                Toast.LENGTH_SHORT
            ).show()
            return@launch
        }

        val cameraEntry = findOnlineCameraEntry()
        // A null entry means no camera was found, so there are no ids to send.
        if (cameraEntry?.key == null) {
            Toast.makeText(this@sendDoorbellMessage, "No cameras found!", Toast.LENGTH_SHORT).show()
            return@launch
        }

        Toast.makeText(this@sendDoorbellMessage, "Please wait 3 sec", Toast.LENGTH_SHORT).show()
        // The wait suspends instead of blocking, so if the scope is cancelled during these three
        // seconds, the coroutine ends before any service or call is built.
        delay(3_000)

        val (serverInfo, camera) = cameraEntry.value
        val firebaseService = sdk.createFirebaseService(authKey)
        val call = firebaseService.sendDoorbellCallMessage(
            firebaseToken,
            serverInfo.id,
            camera.id
        )
        // The call is cancelled together with the lifecycle scope.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            // The wrapped callback runs the toast or showPushResponse first and only then resumes,
            // so the coroutine finishes after the result has been shown.
            call.enqueue(getFirebaseCallback().resumingWhenDone(continuation))
        }
    }
}

/**
 * No request is built here; the token and auth key go to eventBus.startDebugSpam, and what it
 * sends is decided there.
 */
internal fun DebugSettingsController.sendFaces(authKey: String) {
    lifecycleScope.launch {
        val firebaseToken = FcmUtils.getFcmToken(this@sendFaces)
        if (firebaseToken != null) {
            eventBus.startDebugSpam(this@sendFaces, firebaseToken, authKey)
        } else {
            Toast.makeText(
                this@sendFaces,
                "Send by Firebase: FAILED, no firebase token",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/**
 * Sends the sample message to this device's own token and waits for its callback the same way
 * sendDoorbellMessage does.
 */
internal fun DebugSettingsController.sendPushByFirebase(authKey: String) {
    lifecycleScope.launch {
        val firebaseToken = FcmUtils.getFcmToken(this@sendPushByFirebase)
        if (firebaseToken == null) {
            Toast.makeText(
                this@sendPushByFirebase,
                "Send by Firebase: FAILED, no firebase token",
                Toast.LENGTH_SHORT
            ).show()
            return@launch
        }

        val firebaseService = sdk.createFirebaseService(authKey)
        val call = firebaseService.sendSampleMessage(firebaseToken)
        // The call is cancelled together with the lifecycle scope.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(getFirebaseCallback().resumingWhenDone(continuation))
        }
    }
}

/**
 * Retrofit calls onResponse for any HTTP reply, including error codes, so only transport failures
 * reach the FAILED toast.
 */
private fun DebugSettingsController.getFirebaseCallback(): Callback<ResponseBody> {
    return object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Toast.makeText(
                this@getFirebaseCallback,
                "Send by Firebase: FAILED, " + t.localizedMessage,
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            showPushResponse(response)
        }
    }
}

/**
 * Failure and success both resume with Unit, so the launching coroutine never throws because of
 * the call. The isActive check stops a resume once cancellation has already ended the
 * continuation.
 */
private fun Callback<ResponseBody>.resumingWhenDone(
    continuation: CancellableContinuation<Unit>
): Callback<ResponseBody> {
    val callback = this
    return object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callback.onFailure(call, t)
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            callback.onResponse(call, response)
            if (continuation.isActive) continuation.resume(Unit)
        }
    }
}
