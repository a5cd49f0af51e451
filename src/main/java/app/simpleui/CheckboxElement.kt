/*
 * Checkbox label, initial state, required flag, optional section and change callback, rendered as
 * a CheckElementView.
 */
package app.simpleui

class CheckboxElement(
        id: String,
        val label: CharSequence,
        val isPreChecked: Boolean,
        isRequired: Boolean = false,
        val section: Element? = null,
        val onCheckChanged: ((CheckboxElement, Boolean) -> Unit)? = null) : RequirableElement(id, isRequired)
