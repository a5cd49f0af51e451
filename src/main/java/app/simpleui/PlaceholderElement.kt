/*
 * Optional key and placeholder, rendered as an email-validated input.
 */
package app.simpleui

class PlaceholderElement(id: String? = null,
                         val placeholder: CharSequence? = null) : Element(id)
