/*
 * Keeps one current ExtraState, starting at IdleState, and replaces it through transitions that
 * each return the new state. countDown turns zero or negative seconds into IdleState.
 */
package com.zentarix.client.simpleui.validatoredit.model

internal class ExtraStateHolder {
    private class StateHolder<T>(state: T) {
        private var value = state
        fun update(block: (T) -> T): T {
            val newValue = block(value)
            value = newValue
            return value
        }
    }

    private val state = StateHolder<ExtraState>(IdleState)

    fun reset(): ExtraState {
        return state.update { IdleState }
    }

    fun countDown(seconds: Int): ExtraState {
        return state.update {
            if (seconds > 0) {
                CountDownExtraState(seconds)
            } else IdleState
        }
    }

    fun setForced(forced: Boolean): ExtraState {
        return state.update {
            when {
                forced -> ForcedState
                // Turning forcing off clears only ForcedState; an idle or countdown state is kept
                // as it is.
                it is ForcedState -> IdleState
                else -> it
            }
        }
    }
}
