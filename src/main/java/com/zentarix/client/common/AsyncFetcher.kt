/*
 * A source that loads LoginData and must be called from a coroutine.
 */
package com.zentarix.client.common

import login.LoginData

interface AsyncFetcher {
    suspend fun fetch(): LoginData
}
