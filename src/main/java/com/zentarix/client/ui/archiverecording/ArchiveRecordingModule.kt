/*
 * Registers a Koin singleton, so each request for CameraArchiveRecording in the container gets the
 * same ArchiveRecordingInteractorImpl.
 */
package com.zentarix.client.ui.archiverecording

import com.zentarix.client.model.usecases.ArchiveRecordingInteractorImpl
import app.archive.CameraArchiveRecording
import org.koin.core.module.Module
import org.koin.dsl.module

val archiveRecordingModule: Module = module {
    single<CameraArchiveRecording> {
        ArchiveRecordingInteractorImpl()
    }
}
