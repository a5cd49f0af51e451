/*
 * Registers one AppLifeCycleRepositoryImpl, its one dependency resolved by type, under
 * MutableAppLifeCycleRepository and, through bind, also under AppLifeCycleRepository, so both
 * lookups return the same instance.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.AppLifeCycleRepositoryImpl
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import org.koin.core.module.Module
import org.koin.dsl.bind
import com.zentarix.client.common.AppLifeCycleRepository

internal object AppLifeCycleRepositoryDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        single<MutableAppLifeCycleRepository> { AppLifeCycleRepositoryImpl(get()) } bind AppLifeCycleRepository::class
    }
}
