/*
 * Registers one lazily created AfterLoginDataRepositoryImpl as the LoginDataRepository binding,
 * its two constructor arguments resolved from the container by parameter type.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.AfterLoginDataRepositoryImpl
import org.koin.core.module.Module
import app.api.LoginDataRepository

internal object AfterLoginDataRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<LoginDataRepository> { AfterLoginDataRepositoryImpl(get(), get()) }
    }
}
