package analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** App-wide analytics: started once at application start with the app's Firebase Analytics instance. */
class Analytics(private val context: Context) {
    @Volatile
    var firebaseAnalytics: FirebaseAnalytics? = null
        private set

    fun init() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)
        }
    }
}
