/*
 * Supplies the app.api ArchiveCalendarSource as one shared ArchiveCalendarRepositoryImpl, created
 * on first request and taking no injected dependencies.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.ArchiveCalendarRepositoryImpl
import org.koin.core.module.Module
import app.api.ArchiveCalendarSource

internal object ArchiveCalendarRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ArchiveCalendarSource> { ArchiveCalendarRepositoryImpl() }
    }
}
