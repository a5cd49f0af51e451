package app.bundle

import android.os.Bundle

class BundleBuilder {
    private val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }

    /**
     * Returns the live bundle, so later putString calls still change it.
     */
    fun getBundle(): Bundle {
        return bundle
    }
}
