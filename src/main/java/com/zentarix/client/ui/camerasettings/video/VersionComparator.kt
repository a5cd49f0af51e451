package com.zentarix.client.ui.camerasettings.video

/**
 * Orders strings made of numbers (versions like "1.10.2", resolutions like "1280x720") by their
 * numbers, part by part, instead of as plain text; text between the numbers is the tie breaker.
 */
object VersionComparator : Comparator<String> {

    private val parts = Regex("\\d+")

    override fun compare(a: String, b: String): Int {
        val left = parts.findAll(a).map { it.value.toBigInteger() }.toList()
        val right = parts.findAll(b).map { it.value.toBigInteger() }.toList()
        for (i in 0 until minOf(left.size, right.size)) {
            val c = left[i].compareTo(right[i])
            if (c != 0) return c
        }
        if (left.size != right.size) return left.size.compareTo(right.size)
        return a.compareTo(b)
    }
}
