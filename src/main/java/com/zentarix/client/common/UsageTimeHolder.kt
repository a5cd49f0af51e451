package com.zentarix.client.common

/** Keeps the time the app was last used: PIN lock timing reads it. */
interface UsageTimeHolder {
    fun updateUsageTime()
    fun invalidateUsageTime()
    fun unsetUsageTime()
}
