/*
 * Height for a blank spacer view; the key comes from elementId.
 */
package app.simpleui

class SpacerElement protected constructor() : Element(null) {

    var height: Int = 0
        private set

    override val key: String?
        get() = elementId

    private var elementId: String? = null

}
