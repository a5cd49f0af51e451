package app.ui.common

import android.content.BroadcastReceiver
import android.content.Context

/**
 * Base class for [BroadcastReceiver]s that keep a callback to be invoked on finish.
 */
internal abstract class FinishReceiver(
        /**
         * The constructor callback, for subclasses to call; this class never invokes it itself.
         */
        protected val onFinish: () -> Unit
) : BroadcastReceiver() {

    abstract fun handleReceive(context: Context)
}
