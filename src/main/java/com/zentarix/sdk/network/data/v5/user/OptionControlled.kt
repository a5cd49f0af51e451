package com.zentarix.sdk.network.data.v5.user

/**
 * Something with server-controlled options ("options": {"faces": true, ...}).
 */
interface OptionControlled {
    val options: Map<String, *>?

    /** True only when the option is there and is true. */
    fun isOptionEnabled(name: String): Boolean = options?.get(name) == true
}
