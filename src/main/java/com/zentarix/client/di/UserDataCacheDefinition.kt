/*
 * Creates one UserDataCache from the Android context and one injected dependency, and binds it
 * also as UsageTimeHolder, CredentialsProvider and CacheOwner. Asking for any of those four types
 * returns that same instance.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.binds
import com.zentarix.client.common.CacheOwner
import com.zentarix.client.common.CredentialsProvider
import com.zentarix.client.common.UsageTimeHolder

internal object UserDataCacheDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<UserDataCache> { UserDataCache(androidContext(), get()) } binds arrayOf(UsageTimeHolder::class, CredentialsProvider::class, CacheOwner::class)
    }
}
