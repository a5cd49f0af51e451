/*
 * Helpers for the notification list: a relative time label for a JalnoTro, loading a face image
 * into an ImageView with Coil while a separate progress view follows the load, and a fallback for
 * blank text; none of them keeps state.
 */
package app.ui.notifications

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import coil.Coil

import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.utility.AppUtils

fun JalnoTro.toSmartTimeString(context: Context): String {
    return AppUtils.formatTimeAgo(context, timestamp.time)
}

/**
 * The progress view is shown on start and hidden on error and on success. The empty cancel
 * callback leaves its visibility unchanged.
 */
fun ImageView.loadFaceImage(url: String?, placeholder: Drawable?, progressView: View) {
    val imageLoader = Coil.imageLoader(context)
    // The same drawable is used as the placeholder while loading and as the error image, so a
    // failed load ends on the placeholder.
    val request = ImageRequest.Builder(context)
        .data(url)
        .target(this)
        .placeholder(placeholder)
        .error(placeholder)
        .listener(
            object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {
                    progressView.visibility = View.VISIBLE
                }

                override fun onError(request: ImageRequest, result: ErrorResult) {
                    progressView.visibility = View.GONE
                }

                override fun onCancel(request: ImageRequest) {
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    progressView.visibility = View.GONE
                }
            }
        )
        .build()
    // Enqueue returns at once; the image and the listener callbacks arrive later.
    imageLoader.enqueue(request)
}

/**
 * Returns the receiver unless it is null, empty or whitespace, then placeholderText, or errorText
 * when that is null too; for example "  ".orPlaceholder() gives "—" and null.orPlaceholder("n/a")
 * gives "n/a".
 */
fun String?.orPlaceholder(placeholderText: String? = null, errorText: String = "—"): String {
    return if (this?.isNotBlank() == true) {
        this
    } else {
        placeholderText ?: errorText
    }
}
