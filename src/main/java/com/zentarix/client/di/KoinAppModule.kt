/*
 * Gathers the definition objects into one Koin module: each call runs that object's operator
 * invoke, which registers its bindings on this module through the DSL receiver. Because singles
 * are created on first request, the call order does not decide which dependency is built first.
 */
package com.zentarix.client.di

import org.koin.core.module.Module
import org.koin.dsl.module

private val appModule = module {
    SessionDefinition(this)
    StorageDefinition(this)
    CameraCommandsDefinition(this)
    NetworkDefinition(this)
    UserDataCacheDefinition(this)
    UtilityDefinition(this)
    ServiceDefinition(this)
    CameraContextHolderDefinition(this)
    StateHolderDefinition(this)
    UserDataRosterDefinition(this)
    CameraListPresenterDefinition(this)
    CamerasRosterDefinition(this)
    CameraMapDefinition(this)
    ContentResolverDefinition(this)
    ApproverDefinition(this)
    AppLifeCycleRepositoryDefinition(this)
    DebugApproverDefinition(this)
    PartnerInfoRepositoryDefinition(this)
    AuthRepositoryDefinition(this)
    AfterLoginDataRepositoryDefinition(this)
    VerifyInteractorDefinition(this)
    AppFeaturesDefinition(this)
    ArchiveCalendarRepositoryDefinition(this)
    ExportDatesAvailabilityDefinition(this)
    ArchiveRecordsRepositoryDefinition(this)
    GalleTecRepositoryDefinition(this)
}

/**
 * Returns the same module instance each time, built once when this file's top-level values are
 * initialised.
 */
fun getModule(): Module {
    return appModule
}

/** The DSL definitions under the name initKoin loads them by. */
val AppModule: Module = getModule()
