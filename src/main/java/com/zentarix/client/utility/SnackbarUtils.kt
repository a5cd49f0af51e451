/*
 * Extensions that put a custom view holding a message into an AlertDialog builder, choosing a
 * compact or regular bottom padding, and return the same builder for chaining.
 */
package com.zentarix.client.utility

import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.zentarix.client.DrawableIds
import app.ui.binding.ProgressBinding

fun <T : AlertDialog.Builder> T.setMessageRes(
    @StringRes messageId: Int,
    compact: Boolean = true,
): T = apply {
    val snackView = ProgressBinding.inflate(LayoutInflater.from(context))
    snackView.message.setText(messageId)
    val padding =
        if (compact) snackView.root.resources.getDimensionPixelSize(DrawableIds.snackbarMarginCompact)
        else snackView.root.resources.getDimensionPixelSize(DrawableIds.snackbarMargin)
    // Only the bottom padding is replaced; the layout's start, top and end padding are kept.
    snackView.root.setPaddingRelative(
        snackView.root.paddingStart,
        snackView.root.paddingTop,
        snackView.root.paddingEnd,
        padding
    )
    setView(snackView.root)
}

/**
 * Gives the same result as calling setMessageRes with its default compact value.
 */
fun <T : AlertDialog.Builder> T.setMessageResCompact(
    @StringRes messageId: Int,
): T = setMessageRes(messageId, compact = true)

/**
 * Builds the same view as setMessageRes but takes text directly instead of a string resource, so
 * layout or padding changes must be made in both.
 */
fun <T : AlertDialog.Builder> T.setMessageText(
    message: CharSequence,
    compact: Boolean = true,
): T = apply {
    val snackView = ProgressBinding.inflate(LayoutInflater.from(context))
    snackView.message.text = message
    val padding =
        if (compact) snackView.root.resources.getDimensionPixelSize(DrawableIds.snackbarMarginCompact)
        else snackView.root.resources.getDimensionPixelSize(DrawableIds.snackbarMargin)
    snackView.root.setPaddingRelative(
        snackView.root.paddingStart,
        snackView.root.paddingTop,
        snackView.root.paddingEnd,
        padding
    )
    setView(snackView.root)
}
