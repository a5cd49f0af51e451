package com.zentarix.sdk.ui.timeline

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

/**
 * The scope the timeline runs its record work in: the lifecycle scope of the screen that holds
 * the view, so the work stops with the screen; a main-thread scope while the view is not attached.
 */
object ExecutorProvider {
    @JvmStatic
    fun of(view: View): CoroutineScope =
        view.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
}
