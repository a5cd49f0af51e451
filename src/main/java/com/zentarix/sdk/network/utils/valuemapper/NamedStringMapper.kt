/*
 * Contract for mappers that rewrite the value tied to a named key through valueMapper.
 */
package com.zentarix.sdk.network.utils.valuemapper



interface NamedStringMapper : StringMapper {
    val key: String
    val valueMapper: StringMapper

    override fun map(src: String): String
}
