/*
 * Registers a qualified BiometricApprover that wraps the approver named "DebugApprover"; the inner
 * one is looked up only when this single is first created, and must be registered by then.
 */
package com.zentarix.client.di

import approvers.DelegatingApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object DebugApproverDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {
        // The Stetho approver follows the debug approver (FeatureApproverFactory).
        single<BiometricApprover>(named("StethoUseApprover")) { DelegatingApprover(get(named("DebugApprover"))) }
    }
}
