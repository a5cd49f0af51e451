package com.zentarix.client.common

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Despite their names, these are dispatchers. toScope and toSecondaryScope wrap them in scopes.
 */
interface ScopeProvider {
    val scope: CoroutineDispatcher
    val secondaryScope: CoroutineDispatcher
}
