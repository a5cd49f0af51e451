/*
 * Base element; its key can be overridden and becomes the rendered view's tag.
 */
package app.simpleui

open class Element(private val elementKey: String?) {

    open val key: String?
        get() = elementKey

}
