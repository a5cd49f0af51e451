package app.ui.common

import android.content.BroadcastReceiver
import android.content.Context

/**
 * Base class for [BroadcastReceiver]s that keep a callback to be invoked on finish.
 */
internal abstract class FinishReceiver(
        private val onFinish: () -> Unit
) : BroadcastReceiver() {

    /**
     * Exposes the constructor callback to subclasses; this class never invokes it itself.
     */
    protected fun getOnFinish(): () -> Unit {
        return onFinish
    }

    abstract fun handleReceive(context: Context)
}
