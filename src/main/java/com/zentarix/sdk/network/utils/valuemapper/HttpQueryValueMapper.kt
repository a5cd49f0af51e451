/*
 * Rewrites each value that follows key= in a string by passing it through valueMapper.
 */
package com.zentarix.sdk.network.utils.valuemapper



class HttpQueryValueMapper(
    override val key: String,
    override val valueMapper: StringMapper,
) : NamedStringMapper {

    /**
     * Matches the text after key= lazily, up to the next & or the end of the string; the key and
     * the equals sign stay as they are.
     */
    private val pattern = "(?<=$key=).*?(?=(&|$))".toRegex()

    override fun map(src: String) = src.replace(pattern) { valueMapper.map(it.value) }
}
