/*
 * Registers a Koin module that supplies one shared ArchiveScheduleInteractorImpl wherever a
 * CameraRecordingSchedule is injected.
 */
package com.zentarix.client.ui.recordingschedule

import app.archive.CameraRecordingSchedule
import com.zentarix.client.model.usecases.ArchiveScheduleInteractorImpl
import org.koin.dsl.module

val archiveScheduleModule = module {
    single<CameraRecordingSchedule> { ArchiveScheduleInteractorImpl() }
}
