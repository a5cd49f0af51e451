@file:JvmName("BannerKt")

package com.zentarix.feature.banner.data

import android.content.Context

/**
 * Runs [block] with the [Banner] context set.
 */
internal inline fun Banner.withContext(context: Context, block: (Banner) -> Unit) {
    setContext(context)
    try {
        block(this)
    } finally {
        resetContext()
    }
}
