// Stand-in for Firebase (com.google.firebase core and ktx; not served in this build).
// Only the members the app calls. The default app is created on first use with a local project id.
package com.google.firebase

class FirebaseOptions(val projectId: String?, val applicationId: String)

class FirebaseApp private constructor(val options: FirebaseOptions) {
    companion object {
        /** Project id of the stand-in app; pushes delivered through FirebaseMessaging.deliver use it as sender. */
        const val DEFAULT_PROJECT_ID = "local-project"

        private val default by lazy { FirebaseApp(FirebaseOptions(DEFAULT_PROJECT_ID, "local-app")) }

        @JvmStatic
        fun getInstance(): FirebaseApp = default
    }
}
