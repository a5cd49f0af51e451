package app.ui.notifications

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import c3.e_2
import c3.h_2
import c3.o_2

import coil.a_2

import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.utility.AppUtils

fun JalnoTro.toSmartTimeString(context: Context): String {
    return AppUtils.getSmartTime(context, timestamp.time)
}

/**
 * The progress view is shown in b and hidden in both a and d. The empty c callback leaves its
 * visibility unchanged.
 */
fun ImageView.loadFaceImage(url: String?, placeholder: Drawable?, progressView: View) {
    val imageLoader = a_2.a(context)
    val request = h_2.a_2(context)
        .c(url)
        .q(this)
        .g(placeholder)
        .e(placeholder)
        .f(
            object : h_2.b_2 {
                override fun b(requester: h_2) {
                    progressView.visibility = View.VISIBLE
                }

                override fun a(request: h_2, result: e_2) {
                    progressView.visibility = View.GONE
                }

                override fun c(request: h_2) {
                }

                override fun d(request: h_2, result: o_2) {
                    progressView.visibility = View.GONE
                }
            }
        )
        .b()
    imageLoader.c(request)
}

/**
 * Null or blank input falls back to placeholderText, then errorText; for example, "
 * ".orPlaceholder() gives "—".
 */
fun String?.orPlaceholder(placeholderText: String? = null, errorText: String = "—"): String {
    return if (this?.isNotBlank() == true) {
        this
    } else {
        placeholderText ?: errorText
    }
}
