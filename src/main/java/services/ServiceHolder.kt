package services

import android.app.Service

/** Keeps a reference to the app's running foreground service, if any. */
class ServiceHolder {
    @Volatile
    var service: Service? = null
}
