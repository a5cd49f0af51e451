/*
 * Walks up a view's ancestors: next returns the current view, starting with the child itself, then
 * steps to its parent. hasNext is false once the current view's parent is not a View, so that view
 * is never returned.
 */
package app.ui.common

import android.view.View

internal class ParentViewIterator(childView: View) : Iterator<View> {

    override fun hasNext(): Boolean = findNextParent() != null

    override fun next(): View {
        val currentView = view
        val parent = findNextParent()
                ?: throw IllegalStateException("next() called after hasNext() returned `false`")
        view = parent
        return currentView
    }

    private var view: View = childView

    private fun findNextParent(): View? {
        val parent = view.parent
        return parent as? View
    }
}
