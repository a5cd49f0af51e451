package com.zentarix.sdk.network.utils.valuemapper



/**
 * Will replace [substring] with transformed value.
 * This implementation of [StringMapper] is useful
 * if you can not assume the placement of [substring] in [src]
 * in advance.
 */
class PlainStringMapper(
    private val substring: String,
    valueMapper: StringMapper
) : StringMapper {

    /**
     * Computed once at construction. valueMapper only ever sees substring, and every occurrence in
     * any src gets this same replacement.
     */
    private val placeholder = valueMapper.map(substring)

    override fun map(src: String) = src.replace(substring, placeholder)
}
