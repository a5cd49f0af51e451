/*
 * Registers one shared VersionInfoRepository and builds a fresh SoftwareUpdateControllerViewModel
 * for each request from a caller-supplied CameraContext.
 */
package com.zentarix.client.di

import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.SoftwareUpdateControllerViewModel
import com.zentarix.client.ui.VersionInfoRepository
import org.koin.dsl.module

val cameraModule = module(createdAtStart = false) {
    single { VersionInfoRepository() }

    factory { (context: CameraContext) -> SoftwareUpdateControllerViewModel(context, get()) }
}
