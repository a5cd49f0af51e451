package com.zentarix.client.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Each call makes a new scope with its own SupervisorJob, so a failing child doesn't cancel its
 * siblings.
 */
fun ScopeProvider.toScope(): CoroutineScope = CoroutineScope(SupervisorJob() + scope)
fun ScopeProvider.toSecondaryScope(): CoroutineScope = CoroutineScope(SupervisorJob() + secondaryScope)

/** The same scope for callers that pass the provider: createScope(get<ScopeProvider>()). */
fun createScope(provider: ScopeProvider): CoroutineScope = provider.toScope()
