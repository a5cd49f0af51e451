/*
 * Registers a DefaultApprover as a BiometricApprover under the qualifier
 * "RegistrationFeatureApprover"; only lookups that pass that exact name receive it, and a plain
 * type lookup does not.
 */
package com.zentarix.client.di

import approvers.DefaultApprover
import com.zentarix.client.common.BiometricApprover
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object ApproverDefinition {

    @Suppress("NOTHING_TO_INLINE")
    internal inline operator fun invoke(koinModule: Module): Unit = with(koinModule) {

        // Wrapped by the approver declared in DebugApproverDefinition
        single<BiometricApprover>(named("RegistrationFeatureApprover")) { DefaultApprover() }
    }
}
