/*
 * Binds PartnerInfoRepository to a single PartnerInfoRepositoryImpl, whose two constructor
 * arguments the container resolves by parameter type on first request.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.PartnerInfoRepositoryImpl
import org.koin.core.module.Module
import app.api.PartnerInfoRepository

internal object PartnerInfoRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single<PartnerInfoRepository> { PartnerInfoRepositoryImpl(get(), get()) }
    }
}
