/*
 * Binds AuthStateRepository to one AuthRepositoryImpl, whose two constructor arguments are
 * resolved from the container by their parameter types.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.AuthRepositoryImpl
import org.koin.core.module.Module
import app.api.AuthStateRepository

internal object AuthRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single<AuthStateRepository> { AuthRepositoryImpl(get(), get()) }
    }
}
