/*
 * Supplies the ScopeProvider dispatchers: scope is the main-thread dispatcher and secondaryScope
 * the IO dispatcher, resolved on each access.
 */
package com.zentarix.client.utility

import com.zentarix.client.common.ScopeProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AppDispatchers : ScopeProvider {
    override val scope: CoroutineDispatcher
        get() = Dispatchers.Main

    override val secondaryScope: CoroutineDispatcher
        get() = Dispatchers.IO

}
