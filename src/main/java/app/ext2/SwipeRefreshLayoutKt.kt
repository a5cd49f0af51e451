/*
 * Turns the refresh spinner's layout position into a flow of fractions and sets the layout's
 * progress colors from values looked up through StatusBarColors.
 */
package app.ext2

import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentarix.client.MenuIds
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import colors.StatusBarColors

/**
 * Emits the offset fraction of the refresh indicator whenever its layout changes.
 */
fun SwipeRefreshLayout.getIndicatorOffsetChanges(): Flow<Float> = callbackFlow {
    // first throws NoSuchElementException when no child matches, which fails the flow at
    // collection.
    val swipeRefreshChild = children.first { view ->
        view is ImageView && view.drawable is CircularProgressDrawable
    }

    val callback = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        trySend(getIndicatorOffset(swipeRefreshChild))
    }

    // Sends the current position first, so collectors get a value before any layout change.
    send(getIndicatorOffset(swipeRefreshChild))
    addOnLayoutChangeListener(callback)
    // Keeps the flow open until cancelled, then detaches the listener.
    awaitClose { removeOnLayoutChangeListener(callback) }
}.conflate()

fun SwipeRefreshLayout.applyRefreshColors() {
    setProgressBackgroundColorSchemeColor(
        StatusBarColors.getColor(this, MenuIds.progressBackgroundColor)
    )
    setColorSchemeColors(
        StatusBarColors.getColor(this, MenuIds.progressColor)
    )
}

private fun SwipeRefreshLayout.getIndicatorOffset(indicatorView: View): Float {
    // With top 40, start offset -40 and end offset 80, the fraction is (40 + 40) / 80 = 1.0.
    fun computeOffsetFraction(v: View): Float = (v.top - progressViewStartOffset) / progressViewEndOffset.toFloat()

    return computeOffsetFraction(indicatorView)
}
