// Stand-in for Firebase Analytics ktx (not served in this build).
package com.google.firebase.analytics.ktx

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

/**
 * Firebase's ktx offers this as a context-free property, not a function.
 */
fun Firebase.analytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
