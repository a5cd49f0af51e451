/*
 * Radio option with a label, its IdElement section and a view id that is generated by default.
 */
package app.simpleui

import android.view.View

class RadioElement(
        id: String,
        val label: CharSequence,
        val section: IdElement,
        val viewId: Int = View.generateViewId()) : RequirableElement(id)
