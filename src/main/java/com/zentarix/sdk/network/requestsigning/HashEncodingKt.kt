/*
 * Hashing helpers used for request signing: SHA-1 and HMAC-SHA1 over UTF-8 text, given back as
 * lowercase hex.
 */
@file:JvmName("HashEncodingKt")

package com.zentarix.sdk.network.requestsigning

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The key and the data are both UTF-8 encoded; the 20-byte MAC comes back as 40 hex characters.
 */
internal fun hmacSha1(data: String, key: String): String {
    return Mac.getInstance("HmacSHA1").also {
        it.init(SecretKeySpec(key.stringToByteArray(), "HmacSHA1"))
    }.doFinal(data.stringToByteArray()).toHexString()
}

internal fun sha1(data: String): String {
    return MessageDigest.getInstance("SHA-1").run {
        val bytes = data.stringToByteArray()
        update(bytes, 0, bytes.size)
        digest().toHexString()
    }
}

internal fun ByteArray.toHexString(): String {
    // Each byte gives exactly two digits, negatives included: -1 becomes "ff" and 10 becomes "0a".
    return joinToString("", transform = { b -> "%02x".format(b) })
}

// Big-endian bytes of the value, as hex
internal fun Int.toHexString(): String {
    // For example, 258 gives the bytes 00 00 01 02 and so "00000102".
    return ByteArray(4) { i -> (this shr (3 - i) * 8 and 0xff).toByte() }.toHexString()
}

private fun String.stringToByteArray(): ByteArray {
    return toByteArray(Charsets.UTF_8)
}
