/*
 * Element carrying only a view id, which is generated unless one is passed in.
 */
package app.simpleui

import android.view.View

class IdElement(id: String, val viewId: Int = View.generateViewId()) : Element(id)
