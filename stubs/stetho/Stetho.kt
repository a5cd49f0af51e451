// Stand-in for Facebook Stetho (com.facebook.stetho; not served in this build): the debug bridge is
// not available here, so initialisation only records that it was asked for.
package com.facebook.stetho

import android.content.Context

object Stetho {
    @Volatile
    @JvmStatic
    var isInitialized: Boolean = false
        private set

    @JvmStatic
    fun initializeWithDefaults(context: Context) {
        isInitialized = true
    }
}
