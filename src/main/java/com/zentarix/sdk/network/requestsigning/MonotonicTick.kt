@file:JvmName("MonotonicTickKt")

package com.zentarix.sdk.network.requestsigning

import java.util.concurrent.atomic.AtomicLong

private val lastTick = AtomicLong(0)

/**
 * A number that grows with every call (milliseconds, bumped by one when two calls fall in the
 * same millisecond), so that no two signed requests of a session share a cseq.
 */
internal fun monotonicTick(): Long {
    while (true) {
        val last = lastTick.get()
        val next = maxOf(System.currentTimeMillis(), last + 1)
        if (lastTick.compareAndSet(last, next)) return next
    }
}
