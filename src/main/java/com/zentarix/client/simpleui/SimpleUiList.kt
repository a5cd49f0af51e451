/*
 * Lays out a list of elements as a vertical stack of rendered views and keeps each element paired
 * with its view in items. setItems rebuilds everything in order: radio views are nested inside an
 * already rendered radio group, other views are added directly, and sectioned checkboxes are
 * grouped afterwards. Check changes from rendered buttons come back through one shared listener,
 * which looks the radio up in items.
 */
package com.zentarix.client.simpleui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import app.simpleui.CheckboxElement
import app.simpleui.Element
import app.simpleui.RadioElement
import app.simpleui.SimpleUiElementRenderer
import app.simpleui.bindExclusiveCheckGroup
import app.simpleui.findElementById
import app.simpleui.getElementText

class SimpleUiList(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    /**
     * Called with the radio element whose button changed and its new checked state; while null,
     * check changes are ignored.
     */
    var onRadioChecked: ((RadioElement, Boolean) -> Unit)? = null

    private val checkedListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked -> onCheckedChanged(button, isChecked) }

    var items: List<Pair<Element, View>> = emptyList()
        private set

    init {
        orientation = VERTICAL
    }

    private fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val listener = onRadioChecked ?: return
        // Only radio pairs are searched, and the first one whose view id equals the button id
        // wins.
        val el = items.filter { (el, _) -> el is RadioElement }
            .firstOrNull { (_, v) -> v.id == button.id }
        if (el != null) {
            listener(el.first as RadioElement, isChecked)
        }
    }

    fun setItems(value: List<Element>) {
        removeAllViews()

        val renderer = SimpleUiElementRenderer(context, checkedListener)

        // The fold builds pairs in render order, so a radio can only find a group element that
        // appears earlier in value; otherwise setItems throws.
        val newItems: List<Pair<Element, View>> = value.fold(emptyList()) { views, element ->
            val view = renderer.render(element, viewGroup = this, attachToRoot = false)
            if (element is RadioElement) {
                val radioGroupKey = element.section.key
                val radioGroup =
                    views.findElementById(radioGroupKey)?.second as? RadioGroup
                        ?: error("Radio group not found: $radioGroupKey")
                radioGroup.addView(view)
            } else {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    .also {
                        view.layoutParams = it
                        // A view that already has a parent must be detached first, because addView
                        // throws for a child that is still attached elsewhere.
                        if (view.parent != null) {
                            (view.parent as ViewGroup).removeView(view)
                        }
                        addView(view, it)
                    }
            }
            views + (element to view)
        }

        // checkboxes with section
        newItems
            .mapNotNull { (el, view) ->
                (el as? CheckboxElement)?.takeIf { it.section != null }?.let { it to view }
            }
            .groupBy { (el, _) -> el.section!! }
            .values
            .forEach { bindExclusiveCheckGroup(it) }

        items = newItems

        invalidate()
        requestLayout()
    }

    fun getAllValuesAsText(): Map<String, String> {
        val keys = items.mapNotNull { (el, _) -> el.key }
        // Keys with no text map to an empty string, and a key shared by several elements yields
        // one entry.
        return keys.associate { it to items.getElementText(it).orEmpty() }
    }
}
