/*
 * Binds ExportedRecordsRepository to one GalleTecRepositoryImpl, created without injected
 * dependencies when it is first requested and then shared.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.GalleTecRepositoryImpl
import org.koin.core.module.Module
import app.api.ExportedRecordsRepository

internal object GalleTecRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ExportedRecordsRepository> { GalleTecRepositoryImpl() }
    }
}
