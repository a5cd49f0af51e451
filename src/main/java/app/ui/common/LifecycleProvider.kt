package app.ui.common

import androidx.lifecycle.LifecycleCoroutineScope

/**
 * Interface that can be implemented by any object that wants to expose [LifecycleCoroutineScope].
 */
internal interface LifecycleProvider {
    /**
     * ForegroundLifecycle returns a new scope after each background cycle, so fetch it per use.
     */
    fun getLifecycle(): LifecycleCoroutineScope

    /** The same scope, for callers that read it as a property. */
    val lifecycleScope: LifecycleCoroutineScope get() = getLifecycle()
}
