/*
 * Element with an optional title and description, whose key defaults to null.
 */
package app.simpleui

class InfoElement(
        id: String? = null,
        val title: CharSequence? = null,
        val description: CharSequence? = null
) : Element(id)
