/*
 * Binds PasswordVerifier to one VerifyInteractorImpl, constructed with no injected dependencies
 * the first time it is requested.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.VerifyInteractorImpl
import app.archive.PasswordVerifier
import org.koin.core.module.Module

internal object VerifyInteractorDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        single<PasswordVerifier> { VerifyInteractorImpl() }
    }
}
