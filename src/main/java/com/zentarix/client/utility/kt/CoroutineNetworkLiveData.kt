package com.zentarix.client.utility.kt

/** The coroutine-loaded controller under the name the camera provider uses. */
typealias CoroutineNetworkLiveData<T> = CoroutineValueNetworkLiveData<T>
