/*
 * Exposes CameraMap as a factory, so each injection reads cameraMap from the shared
 * CamerasProvider again rather than keeping the first value.
 */
package com.zentarix.client.di

import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.module.Module

internal object CameraMapDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        factory<CameraMap> {
            get<CamerasProvider>().cameraMap
        }
    }
}
