/*
 * Supplies ArchiveRecordsSource as a single ArchiveRecordsRepositoryImpl with no injected
 * dependencies, created lazily the first time any consumer asks for it.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.ArchiveRecordsRepositoryImpl
import org.koin.core.module.Module
import app.api.ArchiveRecordsSource

internal object ArchiveRecordsRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ArchiveRecordsSource> {

            ArchiveRecordsRepositoryImpl()
        }
    }
}
