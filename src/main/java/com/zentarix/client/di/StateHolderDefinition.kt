/*
 * Provides one CloudInfoHolder of NotificationSounds starting at null, reachable only through the
 * "RingtonesProvider" qualifier, which keeps it apart from other CloudInfoHolder singles.
 */
package com.zentarix.client.di

import holders.CloudInfoHolder
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import sounds.NotificationSounds

internal object StateHolderDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single(named("RingtonesProvider")) {
            CloudInfoHolder<NotificationSounds>(null)
        }
    }
}
