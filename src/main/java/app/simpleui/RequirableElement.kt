/*
 * Element with a private required flag, which is false unless passed.
 */
package app.simpleui

open class RequirableElement(id: String?, private val required: Boolean = false) : Element(id)
