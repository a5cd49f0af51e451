/*
 * Builds an Intent, using the given Activity as its starting context.
 */
package com.zentarix.client.common

import android.app.Activity
import android.content.Intent

interface IntentFactory {
    fun createIntent(from: Activity): Intent
}
