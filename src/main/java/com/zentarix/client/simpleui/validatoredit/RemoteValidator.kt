package com.zentarix.client.simpleui.validatoredit

import com.zentarix.sdk.network.networkcall.NetworkCallState

/**
 * Remote validator for the input string
 */
interface RemoteValidator {

    /**
     * Validates input text remotely. After an asynchronous request the result is returned
     * via [onResult] method
     */
    fun validateRemotely(
        input: String,
        onResult: (result: NetworkCallState<Boolean>) -> Unit,
    )

    /**
     * Cancel remote validation requests
     */
    fun cancel()
}
