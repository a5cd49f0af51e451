/*
 * Holds an activity weakly and returns it only while it is still reachable and not finishing,
 * otherwise null.
 */
package com.zentarix.client.utility.kt

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

class WeakActivity<T : AppCompatActivity>(activity: T) {
    private val ref = WeakReference(activity)

    fun activity(): T? {
        val result = ref.get()
        return if (result != null && !result.isFinishing) {
            result
        } else null
    }
}
