package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object UserDataCacheDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        // There is one cache per app, and CamerasRosterDefinition reads its roster when building
        // the provider.
        single<UserDataCache> { UserDataCache(androidContext(), get()) }
    }
}
