/*
 * Replaces the string value of each "key": "..." pair in a JSON text with valueMapper's result.
 */
package com.zentarix.sdk.network.utils.valuemapper



class JsonStringValueMapper(
    override val key: String,
    override val valueMapper: StringMapper,
) : NamedStringMapper {

    private val pattern = """(?<="${key}")\s*?:\s*".*?"""".toRegex()
    private val helperPattern = """\s*:\s*?"(.*?)"""".toRegex()

    /**
     * For "key" : "abc" the match is : "abc", group 1 yields abc, and the rewritten text drops the
     * spaces around the colon.
     */
    override fun map(src: String) = src.replace(pattern) {
        val matcher = helperPattern.find(it.value)
        val value = matcher?.groups?.get(1)?.value ?: it.value
        """:"${valueMapper.map(value)}""""
    }
}
