package com.zentarix.client.common

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Despite their names, these are dispatchers. toScope and toSecondaryScope wrap them in scopes.
 */
interface ScopeProvider {
    val scope: CoroutineDispatcher
    val secondaryScope: CoroutineDispatcher

    /** The same dispatchers for callers that ask for them with a call. */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("scopeDispatcher")
    fun getScope(): CoroutineDispatcher = scope

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("secondaryScopeDispatcher")
    fun getSecondaryScope(): CoroutineDispatcher = secondaryScope
}
