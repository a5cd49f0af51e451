/*
 * Registers banner singletons in Koin as a chain: the service provider wraps the network SDK, the
 * repository wraps that provider, and the manager wraps the repository.
 */
package com.zentarix.client.di

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.feature.banner.data.BannerRepository
import com.zentarix.feature.banner.sevice.BannerServiceProvider
import org.koin.core.module.Module
import org.koin.dsl.module

val bannerModule: Module = module {
    single<BannerServiceProvider> {
        BannerServiceProvider(networkSdk = get())
    }
    single<BannerRepository> {
        BannerRepository(
            serviceProvider = get(),
            appVersion = "2.43.4"
        )
    }
    single<BannerManager> {
        // The manager's coroutine scope is tied to the process-level lifecycle rather than to any
        // one screen.
        BannerManager(get(), ProcessLifecycleOwner.get().lifecycleScope)
    }
}
