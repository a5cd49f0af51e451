/*
 * Returns the default FirebaseMessaging instance through an extension on the Firebase object.
 */
package messaging

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

fun Firebase.messaging(): FirebaseMessaging {

    return FirebaseMessaging.getInstance()
}
