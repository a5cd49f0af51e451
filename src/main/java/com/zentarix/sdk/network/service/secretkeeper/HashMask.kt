package com.zentarix.sdk.network.service.secretkeeper

import com.zentarix.sdk.network.utils.valuemapper.StringMapper
import java.security.MessageDigest

/**
 * Masks a value by a short hash of it, so equal secrets stay recognisable in a log without being
 * shown: "abc" gives "***" followed by the first [hashLength] hex digits of its SHA-1.
 */
internal class HashMask(private val hashLength: Int, private val maskChar: Char) : StringMapper {
    override fun map(src: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(src.toByteArray(Charsets.UTF_8))
        val hash = digest.joinToString("") { "%02x".format(it) }.take(hashLength)
        return "$maskChar$maskChar$maskChar$hash"
    }
}
