package com.zentarix.sdk.network.service.secretkeeper

import com.zentarix.sdk.network.utils.valuemapper.StringMapper

/**
 * Masks a value completely: any password becomes [length] mask characters, so not even its
 * length shows.
 */
internal class SecretMask(private val maskChar: Char, private val length: Int) : StringMapper {
    override fun map(src: String): String = maskChar.toString().repeat(length)
}
