package com.zentarix.sdk.network.utils.valuemapper

/**
 * Turns a string into another, e.g. masks the secrets in a log line.
 */
fun interface StringMapper {
    fun map(src: String): String
}
