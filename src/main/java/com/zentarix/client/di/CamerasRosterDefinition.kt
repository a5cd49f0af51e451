/*
 * Builds the shared CamerasProvider from the roster UserDataCache holds at first request, logging
 * which case applied.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import logging.Logger
import org.koin.core.module.Module

internal object CamerasRosterDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single<CamerasProvider> {
            val logger: Logger = get()
            val camerasRoster = get<UserDataCache>().camerasRoster
            // Null selects the one-argument constructor; otherwise the roster is passed in and its
            // size logged. This definition reads the roster only at first creation.
            if (camerasRoster == null) {
                logger.log("NSEE hunt - roster loaded: no cached roster")
                CamerasProvider(get())
            } else {
                logger.log("NSEE hunt - roster loaded: ${camerasRoster.size}")
                CamerasProvider(camerasRoster, get())
            }
        }
    }
}
