// Stand-in for Firebase (com.google.firebase core and ktx; not served in this build).
// Only the members the app calls. The default app is created on first use with a local project id.
package com.google.firebase

class FirebaseOptions(val projectId: String?, val applicationId: String, val gcmSenderId: String? = null)

class FirebaseApp private constructor(val options: FirebaseOptions) {
    companion object {
        /** Project id of the stand-in app. */
        const val DEFAULT_PROJECT_ID = "local-project"

        /** Sender id (project number) of the stand-in app; pushes built by RemoteMessage.Builder come from it, as FCM's do. */
        const val DEFAULT_SENDER_ID = "100000000001"

        private val default by lazy { FirebaseApp(FirebaseOptions(DEFAULT_PROJECT_ID, "local-app", DEFAULT_SENDER_ID)) }

        @JvmStatic
        fun getInstance(): FirebaseApp = default
    }
}
