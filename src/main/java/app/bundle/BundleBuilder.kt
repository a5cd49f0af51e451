package app.bundle

import android.os.Bundle

class BundleBuilder {
    /**
     * The live bundle, so later putString calls still change it.
     */
    val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }
}
