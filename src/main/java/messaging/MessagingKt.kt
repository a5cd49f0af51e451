package messaging

import firebase.ext.a_2
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The receiver only scopes the call; it always returns FirebaseMessaging's default instance.
 */
fun a_2.messaging(): FirebaseMessaging {

    return FirebaseMessaging.getInstance()
}
