package com.zentarix.client.ui

import android.content.Context

/**
 * Remembers whether the prompt that leads to the cameras screen may be shown again.
 */
class PromptPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("prompt_preferences", Context.MODE_PRIVATE)

    fun markDontShowAgain() {
        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply()
    }

    private companion object {
        const val KEY_DONT_SHOW_AGAIN = "dont_show_again"
    }
}
