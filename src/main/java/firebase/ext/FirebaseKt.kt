/*
 * Adds app and options properties to the Firebase object, reading the default FirebaseApp instance
 * on every access.
 */
package firebase.ext

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.ktx.Firebase

/** Extension values for [Firebase] */
val Firebase.app: FirebaseApp get() = FirebaseApp.getInstance()
val Firebase.options: FirebaseOptions get() = Firebase.app.options
