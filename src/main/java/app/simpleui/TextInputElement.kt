/*
 * Input element with a mandatory key and label, an input kind, and an optional placeholder and
 * length limit.
 */
package app.simpleui

class TextInputElement(
        id: String,
        val label: CharSequence,
        isRequired: Boolean,
        val type: InputKind,
        val placeholder: CharSequence?,
        val lengthLimit: Int?
) : RequirableElement(id, isRequired)
