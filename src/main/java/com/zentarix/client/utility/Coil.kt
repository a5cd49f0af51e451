/*
 * Loads an image through Coil, suspending until it finishes, and returns it as a Bitmap.
 */
package com.zentarix.client.utility

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.ImageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

suspend fun Context.loadBitmap(
    data: Any?,
    imageLoader: ImageLoader = Coil.imageLoader(this),
    builder: ImageRequest.Builder.() -> Unit = {}
): Bitmap? {
    // The builder lambda runs before data(), so the data argument replaces any data set inside the
    // builder.
    val request = ImageRequest.Builder(this)
        .apply(builder)
        .data(data)
        .build()
    // A failed load gives null instead of throwing.
    return when (val result = imageLoader.execute(request)) {
        is SuccessResult -> result.drawable.toBitmap()
        is ErrorResult -> null
    }
}
