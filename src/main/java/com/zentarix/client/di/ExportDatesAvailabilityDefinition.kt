/*
 * Registers ExportDatesAvailabilityInteractorImpl under app.archive.ArchiveCalendarSource; the
 * alias is only a local name, so this binding is distinct from the app.api ArchiveCalendarSource
 * one.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.ExportDatesAvailabilityInteractorImpl
import app.archive.ArchiveCalendarSource as ExportDatesAvailabilityInteractor
import org.koin.core.module.Module

internal object ExportDatesAvailabilityDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<ExportDatesAvailabilityInteractor> { ExportDatesAvailabilityInteractorImpl() }
    }
}
