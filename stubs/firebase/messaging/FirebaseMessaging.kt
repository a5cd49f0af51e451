// Stand-in for Firebase Cloud Messaging (not served in this build). There is no push backend:
// a token is made locally, and a push is delivered by calling the app's FirebaseMessagingService
// subclass as Android would (see FirebaseMessagingService.deliver).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {
    @Volatile
    private var currentToken: String? = null

    val token: Task<String>
        get() = Tasks.forResult(synchronized(this) {
            currentToken ?: UUID.randomUUID().toString().also { currentToken = it }
        })

    fun deleteToken(): Task<Void?> {
        synchronized(this) { currentToken = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

class RemoteMessage(
    val messageId: String?,
    val from: String?,
    val data: Map<String, String>,
    val priority: Int = PRIORITY_HIGH,
) {
    class Builder(private val from: String = FirebaseApp.getInstance().options.gcmSenderId.orEmpty()) {
        private var messageId: String? = UUID.randomUUID().toString()
        private val data = LinkedHashMap<String, String>()
        private var priority = PRIORITY_HIGH

        fun setMessageId(id: String?) = apply { messageId = id }
        fun addData(key: String, value: String) = apply { data[key] = value }
        fun setData(values: Map<String, String>) = apply { data.clear(); data.putAll(values) }
        fun setPriority(value: Int) = apply { priority = value }
        fun build() = RemoteMessage(messageId, from, HashMap(data), priority)
    }

    companion object {
        const val PRIORITY_UNKNOWN = 0
        const val PRIORITY_HIGH = 1
        const val PRIORITY_NORMAL = 2
    }
}

/** Base class of the app's messaging service: an ordinary Android Service with FCM's callbacks. */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onDeletedMessages() {}
    open fun onNewToken(token: String) {}
    open fun onSendError(msgId: String, error: Exception) {}
    open fun onMessageSent(msgId: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Hands a push to a created messaging service, as the platform does for an incoming FCM message. */
        @JvmStatic
        fun deliver(service: FirebaseMessagingService, message: RemoteMessage) = service.onMessageReceived(message)
    }
}
