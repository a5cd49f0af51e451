/*
 * Counts down once per second on the main thread, calling onTick with each value from
 * countdownFrom down to zero; starting again cancels any running countdown first.
 */
package com.zentarix.client.simpleui.validatoredit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class CountdownTimer(
    private val countdownFrom: Int,
    private val onTick: (Int) -> Unit,
) {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main
    )
    private var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun startCountdownAtFixedRate() {
        cancel()
        job = scope.launch {
            var count = countdownFrom
            while (isActive) {
                val nextCount = count -1
                onTick(count)
                // After the zero tick the coroutine cancels itself, so the following delay ends
                // it; starting from 2, the ticks are 2, 1, 0.
                if (nextCount < 0) {
                    this.cancel()
                }
                delay(1000)
                count = nextCount
            }
        }
    }
}
