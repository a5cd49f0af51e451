/*
 * Each iteration starts a fresh ParentViewIterator from the receiver view.
 */
package app.ui.common

import android.view.View

fun View.getParentViews(): Iterable<View> {
    return object : Iterable<View> {
        override fun iterator(): Iterator<View> = ParentViewIterator(this@getParentViews)
    }
}
