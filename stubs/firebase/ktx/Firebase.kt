// Stand-in for Firebase ktx (com.google.firebase.ktx; not served in this build): the Firebase entry object.
package com.google.firebase.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

object Firebase

val Firebase.app: FirebaseApp get() = FirebaseApp.getInstance()

val Firebase.options: FirebaseOptions get() = FirebaseApp.getInstance().options
