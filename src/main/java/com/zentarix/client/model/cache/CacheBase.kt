/*
 * Base for the app's small caches, each owning one private SharedPreferences file named by its
 * subclass. Every write goes through an editor and commit(), so it is saved synchronously before
 * returning.
 */
package com.zentarix.client.model.cache

import android.content.Context
import android.content.SharedPreferences

abstract class CacheBase(
    context: Context,
    private val preferencesName: String
) {
    private val applicationContext: Context = context.applicationContext

    /**
     * Re-fetched on every access from the application context, so holding a cache never retains an
     * Activity.
     */
    internal val preferences: SharedPreferences
        get() = applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    internal fun editPreferences(block: SharedPreferences.Editor.() -> Unit) {
        val editor = preferences.edit()
        editor.block()
        editor.commit()
    }

    open fun clear() {
        preferences.edit().run {
            clear()
            commit()
        }
    }
}
