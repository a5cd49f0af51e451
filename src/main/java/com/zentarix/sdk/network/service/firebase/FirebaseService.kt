/*
 * Sends push messages to the FCM HTTP endpoint through a Retrofit interface built from the SDK's
 * service builder. Every send method puts the stored key in the form "key=<authKey>" and returns
 * an unexecuted Call for the caller to run.
 */
package com.zentarix.sdk.network.service.firebase

import com.zentarix.sdk.network.data.v5.firebase.FirebaseDoorbellCallingMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseMessage
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

import okhttp3.ResponseBody

import retrofit2.Call

class FirebaseService(zentarixNetworkSdk: ZentarixNetworkSdk, private val authKey: String) {

    private val base: FirebaseServiceBase = zentarixNetworkSdk.serviceBuilder("https://fcm.googleapis.com").build(FirebaseServiceBase::class.java)

    /**
     * Sends a FirebaseMessage that carries only the target.
     */
    fun sendSampleMessage(to: String) : Call<ResponseBody> {
        return sendMessage(FirebaseMessage(to))
    }

    /**
     * The message constructor takes the camera id before the server id, the reverse of this
     * method's parameters.
     */
    fun sendDoorbellCallMessage(to: String, serverId: String, cameraId: Int) : Call<ResponseBody> {
        return sendDoorbellMessage(FirebaseDoorbellCallingMessage(to, cameraId, serverId))
    }

    fun sendDoorbellMessage(message: FirebaseDoorbellCallingMessage): Call<ResponseBody> {
        return base.sendDoorbellCallMessage(message, "key=$authKey")
    }

    fun sendFaceMessage(message: FirebaseFaceMessage): Call<ResponseBody> {
        return base.sendFaceMessage(message, "key=$authKey")
    }

    fun sendMessage(message: FirebaseMessage): Call<ResponseBody> {
        return base.sendMessage(message, "key=$authKey")
    }
}
